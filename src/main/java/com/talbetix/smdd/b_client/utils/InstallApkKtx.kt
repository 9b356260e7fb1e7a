/*
 * Starts installation of a downloaded APK. On Android 8.0 and later it first sends the user to the
 * unknown-sources settings screen when the app may not yet request package installs. checkVersion
 * is the entry point: it either opens that screen with REQUEST_CODE_APP_INSTALL and returns
 * without installing, so installation needs a later call, or it calls installApk directly.
 * installApk builds an ACTION_VIEW intent with the APK MIME type and picks a FileProvider or file
 * URI by API level.
 */
package com.talbetix.smdd.b_client.utils

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.provider.Settings

import androidx.annotation.RequiresApi
import androidx.core.content.FileProvider

import java.io.File

object InstallApkKtx {

    /**
     * The request code passed to startActivityForResult for the settings screen, so the calling
     * Activity can recognise that result in its own callback.
     */
    const val REQUEST_CODE_APP_INSTALL = 1001

    fun checkVersion(context: Activity, apkPath: String) {
        //在Android 8.0 需要手动给安装未知应用权限
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val hasInstallPermission = isHasInstallPermissionWithO(context)
            if (!hasInstallPermission) {
                startInstallPermissionSettingActivity(context)
                return
            }
        }
        installApk(context, apkPath)
    }

    @RequiresApi(Build.VERSION_CODES.O)
    private fun isHasInstallPermissionWithO(context: Context?): Boolean {
        if (context == null) {
            return false
        }
        // Reports whether the user has allowed this app to install unknown apps; a null context
        // counts as not allowed.
        return context.packageManager.canRequestPackageInstalls()
    }

    @RequiresApi(Build.VERSION_CODES.O)
    private fun startInstallPermissionSettingActivity(context: Activity?) {
        if (context == null) {
            return
        }
        // The package: URI opens the settings page for this one package instead of the list of all
        // apps.
        val packageURI = Uri.parse("package:com.talbetix.smdd.b_client")
        val intent = Intent(
            Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES,
            packageURI
        )
        context.startActivityForResult(intent, REQUEST_CODE_APP_INSTALL)
    }

    fun installApk(context: Context, downloadApk: String) {
        val intent = Intent(Intent.ACTION_VIEW)
        val file = File(downloadApk)
        val uri = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // 【适配Android N】 应用间共享文件
            FileProvider.getUriForFile(
                context,
                "com.talbetix.smdd.b_client.file_provider",
                file
            )
        } else {
            Uri.fromFile(file)
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // Grants the installer read access to the content URI, which it could not open
            // otherwise.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            intent.setDataAndType(uri, "application/vnd.android.package-archive")
        } else {
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            intent.setDataAndType(uri, "application/vnd.android.package-archive")
        }
        context.startActivity(intent)
    }

}
