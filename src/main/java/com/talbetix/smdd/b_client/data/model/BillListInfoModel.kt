package com.talbetix.smdd.b_client.data.model

//账单列表实体类
data class BillListInfoModel (
    var code:Int,           //返回值
    var msg:String,         //返回消息
    var total_page:Int,     //总页数
    var total_order:Int,    //总订单数
    var total_amount:Float=0F, //总销售额
    var bills:List<BillInfoModel> //当前页账单数据列表
)
