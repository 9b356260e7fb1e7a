package com.talbetix.smdd.b_client.data.repository

import com.talbetix.smdd.b_client.data.Result
import com.talbetix.smdd.b_client.data.model.UpgradeInfoModel
import com.talbetix.smdd.b_client.http.api.ServiceApi
import com.talbetix.smdd.b_client.http.downloadRetrofit
import com.talbetix.smdd.b_client.http.retrofit
import com.talbetix.smdd.b_client.profile.getUpgradeApkFile
import com.talbetix.smdd.b_client.utils.Log_e
import java.io.IOException
import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class UpgradeRepository : BaseRepository() {

    /**
     * 检查更新，versionName 为当前版本
     */
    suspend fun upgrade(versionName: String): Result<UpgradeInfoModel> {
        return safeApiCall { requestUpgrade(versionName) }
    }

    private suspend fun requestUpgrade(versionName: String): Result<UpgradeInfoModel> {
        val api = retrofit.create(ServiceApi::class.java)
        return executeResponse(api.upgrade(versionName = versionName))
    }

    /**
     * 下载安装包：starts the download and returns at once. The APK is written to getUpgradeApkFile();
     * progress and completion reach the downloadListener set in HttpService while the body is read.
     */
    fun downloadUpgrade(url: String) {
        downloadRetrofit.create(ServiceApi::class.java).download(url).enqueue(object : Callback<ResponseBody> {
            override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
                val body = response.body() ?: return
                try {
                    val apkFile = getUpgradeApkFile()
                    apkFile.parentFile?.mkdirs()
                    // Unbuffered output: every byte is in the file before the read that reports completion.
                    body.byteStream().use { input ->
                        apkFile.outputStream().use { output -> input.copyTo(output) }
                    }
                } catch (e: IOException) {
                    Log_e("", e)
                }
            }

            override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                Log_e("", t)
            }
        })
    }
}
