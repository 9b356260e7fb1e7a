package com.talbetix.smdd.b_client.data.model

/**
 * One bill entry; price and amount are Float, so totals may carry rounding error.
 */
data class BillInfoModel(
    var id: String,         //订单id
    var orderId: String,    //订单编号
    var userId: String,     //学员id
    var subjectId: String,  //课程id
    var consumer: String,   //学员姓名
    var cover: String,     //课程封面图片
    var title: String,     //课程标题
    var price: Float,       //原价
    var amount: Float,      //实际支付费用
    var method: Int,        //支付方式
    var status: Int,         //订单状态
    var time: String         //支付时间
)
