package com.netease.android.cloud.push

import android.app.job.JobParameters
import android.app.job.JobService
import app.log.Logger2
import app.core.common.thread.ThreadPool
import app.push.handler.UploadLogRunnable
import com.netease.android.cloud.push.data.ResponseUploadLog

/**
 * Starts a log upload from job extras on ThreadPool.instance.
 */
class UploadLogJobService : JobService() {

    private val tag = "UploadLogJobService"


    override fun onStartJob(jobParameters: JobParameters?): Boolean {
        Logger2.info(tag, "start upload log job")

        // Without extras, or with no userId or invalid params, nothing is uploaded.
        val extras = jobParameters?.extras
        if (extras != null) {
            val it = ResponseUploadLog().fromBundle(extras)
            if (it.userId != null && it.isValid) {
                // true: the upload goes on in the pool, and the job ends once it is done.
                ThreadPool.instance.execute(UploadLogRunnable(it)) { jobFinished(jobParameters, false) }
                return true
            }else{
                Logger2.error("not valid param ResponseUploadLog", it.userId)
            }
        }

        // 返回false表示JobService没有其他任务需要处理了
        return false
    }

    override fun onStopJob(jobParameters: JobParameters?): Boolean {
        // Called to indicate that the system has determined that your app needs to stop running your JobService.
        // 返回true 表示要重新开始任务
        return false
    }
}
