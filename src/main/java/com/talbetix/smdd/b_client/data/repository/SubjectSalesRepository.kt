/*
 * Fetches sales statistics for one subject from the HTTP service and builds zero-filled
 * placeholder lists of the same model. The three category calls share requestData and differ only
 * in the type key they send. The trend call picks an hourly or daily bucket from the span. Each
 * request runs inside safeApiCall, and executeResponse turns the response into a Result. The
 * getDefault methods make no request and depend only on the fixed name arrays and, for trends, on
 * the span and todayDateTime.
 */
package com.talbetix.smdd.b_client.data.repository

import com.talbetix.smdd.b_client.data.Result
import com.talbetix.smdd.b_client.data.model.StatisticsDataModel
import com.talbetix.smdd.b_client.http.api.ServiceApi
import com.talbetix.smdd.b_client.http.retrofit
import com.talbetix.smdd.b_client.utils.OneDayTime
import com.talbetix.smdd.b_client.utils.SevenDayTime
import com.talbetix.smdd.b_client.utils.ThirtyDayTime
import com.talbetix.smdd.b_client.utils.todayDateTime

/**
 * Holds no mutable state; every field is a fixed type key or name array.
 */
class SubjectSalesRepository : BaseRepository() {

    //专辑数据统计类型+++++
    private val subjectData: String = "subject"
    //专辑购买者数据统计类型+++++
    private val purchaserData: String = "buyerData"
    //专辑购买者地区数据统计类型+++++
    private val locationData: String = "buyerLocation"
    //可用数据类型+++++
    private val nullSubjectDataArray: Array<String> = arrayOf("buy", "collection", "comment", "note", "play", "share")
    //购买者类型统计数据类型+++++
    private val nullSubjectPurchaserDataArray: Array<String> = arrayOf("androidPayer",
        "androidVisitor",
        "bachelorBuyer",
        "doctorBuyer",
        "femaleBuyer",
        "iOSPayer",
        "iOSVisitor",
        "maleBuyer",
        "masterBuyer",
        "middleBuyer",
        "mobilePlayer",
        "specialistBuyer",
        "unknownBuyer",
        "webPayer",
        "webPlayer",
        "webVisitor")
    //地区统计数据类型+++++
    private val nullLocationDataArray: Array<String> = arrayOf("上海","云南","内蒙古","北京","台湾","吉林","四川","天津","宁夏","安徽","山东","山西","广东","广西","新疆","江苏","江西","河北","河南","浙江","海南","湖北","湖南","澳门","甘肃","福建","西藏","贵州","辽宁","重庆","陕西","青海","香港","黑龙江")
    //趋势统计数据类型+++++
    private val nullLineStatisticsArray: Array<String> = arrayOf("buy", "collection", "comment", "note", "play", "share")

    //专辑数据统计接口+++++
    suspend fun subjectData(subjectId: String, start: Long, stop: Long) =
        safeApiCall {
            // The "subject" key is the only difference from purchaserData and locationData.
            requestData(subjectData, subjectId, start, stop)
        }

    //专辑购买者数据统计接口+++++
    suspend fun purchaserData(subjectId: String, start: Long, stop: Long) =
        safeApiCall {
            requestData(purchaserData, subjectId, start, stop)
        }

    //专辑购买者地区数据统计接口+++++
    suspend fun locationData(subjectId: String, start: Long, stop: Long) =
        safeApiCall {
            requestData(locationData, subjectId, start, stop)
        }

    //请求接口+++++
    suspend fun requestData(subjectDataType: String, subjectId: String, start: Long, stop: Long): Result<List<StatisticsDataModel>> {
        // A new service proxy is created on every call from the shared retrofit instance.
        val apiService = retrofit.create(ServiceApi::class.java)
        val response = apiService.subjectSalesData(subjectDataType, subjectId, start, stop)
        // The raw response goes to executeResponse, whose Result is what safeApiCall receives.
        return executeResponse(response)
    }

    //trend折线图数据统计接口+++++
    suspend fun subjectLineData(subjectId: String, start: Long, stop: Long) =
        safeApiCall {
            // Spans up to and including twice OneDayTime ask for "1h" buckets; for example, a span
            // of exactly 2 × OneDayTime gives "1h", while 3 × OneDayTime gives "1d".
            val dayType = if ((stop - start) <= (OneDayTime * 2)) "1h" else "1d"
            requestLineData(subjectId, start, stop, dayType)
        }

    //请求接口+++++
    suspend fun requestLineData(subjectId: String, start: Long, stop: Long, duration: String): Result<List<StatisticsDataModel>> {
        val apiService = retrofit.create(ServiceApi::class.java)
        // The chosen bucket string is passed through unchanged as the service's duration argument.
        val response = apiService.subjectSalesLineData(subjectId, start, stop, duration)
        return executeResponse(response)
    }



    //默认的专辑详情统计数据+++++
    fun getDefaultSubjectData(subjectId: String, start: Long, stop: Long): List<StatisticsDataModel> {
        return getDefaultData(nullSubjectDataArray, subjectId, start, stop)
    }
    //默认的专辑购买者详情统计数据+++++
    fun getDefaultPurchaserData(subjectId: String, start: Long, stop: Long): List<StatisticsDataModel> {
        return getDefaultData(nullSubjectPurchaserDataArray, subjectId, start, stop)
    }

    //默认的专辑购买者地区详情统计数据+++++
    fun getDefaultLocationData(subjectId: String, start: Long, stop: Long): List<StatisticsDataModel> {
        return getDefaultData(nullLocationDataArray, subjectId, start, stop)
    }
    /**
     * Builds one entry per name in array order, with empty first two fields, the subject id, the
     * name's position as index and a zero value. The subject array yields 6 entries, the purchaser
     * array 16 and the location array 34.
     */
    private fun getDefaultData(dataArray: Array<String>, subjectId: String, start: Long, stop: Long): List<StatisticsDataModel> {
        val nullListData = mutableListOf<StatisticsDataModel>()
        (0 until dataArray.size).forEach { index ->
            nullListData.add(StatisticsDataModel("", "", subjectId, index, dataArray[index], 0))
        }
        return nullListData
    }

    //默认的专辑趋势统计记录+++++
    fun getDefaultSubjectLineData(subjectId: String, start: Long, stop: Long): List<StatisticsDataModel> {
        val nullListData = mutableListOf<StatisticsDataModel>()
        // Only spans exactly equal to OneDayTime, SevenDayTime or ThirtyDayTime produce entries;
        // any other span, including one between them, returns an empty list.
        when ((stop - start)) {
            // For each of the 6 trend names this adds 24 consecutive slots ending at
            // todayDateTime, 144 entries in all; hour 0 runs from todayDateTime - 3600*24 to
            // todayDateTime - 3600*23, and hour 23 ends at todayDateTime.
            OneDayTime -> { //1d-1h
                (0..5).forEach { index ->
                    (0..23).forEach { hour ->
                        nullListData.add(StatisticsDataModel((todayDateTime - (3600 * (24 - hour))).toString(),
                                                             (todayDateTime - (3600 * (24 - hour - 1))).toString(),
                                                             subjectId, hour, nullLineStatisticsArray[index], 0))
                    }
                }
            }
            // 6 names × 7 daily slots gives 42 entries; day 0 starts 7 × OneDayTime before
            // todayDateTime and day 6 ends at todayDateTime.
            SevenDayTime -> { //7d-1d
                (0..5).forEach { index ->
                    (0..6).forEach { day ->
                        nullListData.add(StatisticsDataModel((todayDateTime - (OneDayTime * (7 - day))).toString(),
                                                             (todayDateTime - (OneDayTime * (7 - day - 1))).toString(),
                                                             subjectId, day, nullLineStatisticsArray[index], 0))
                    }
                }
            }
            // 6 names × 30 daily slots gives 180 entries, with day 29 ending at todayDateTime and
            // the slot position stored as the index.
            ThirtyDayTime -> { //30d-1d
                (0..5).forEach { index ->
                    (0..29).forEach { day ->
                        nullListData.add(StatisticsDataModel((todayDateTime - (OneDayTime * (30 - day))).toString(),
                                                             (todayDateTime - (OneDayTime * (30 - day - 1))).toString(),
                                                             subjectId, day, nullLineStatisticsArray[index], 0))
                    }
                }
            }
        }
        // Entries are grouped by trend name in array order, then by slot in time order.
        return nullListData
    }
}
