/*
 * Room reads and writes the private fields through the matching getters and setters, so each
 * persisted field needs both. taskListener and taskException are @Ignore and held only in memory,
 * so a task read back from the table has both null until they are set. The boxed Long, Integer and
 * Float fields map to nullable columns, so unset values are stored as NULL.
 */
package com.talbetix.smdd.upload_lib.task;

import androidx.annotation.NonNull;
import androidx.room.Entity;
import androidx.room.Ignore;
import androidx.room.PrimaryKey;

import com.talbetix.smdd.upload_lib.exception.TaskException;
import com.talbetix.smdd.upload_lib.status.TaskStatus;

import java.io.File;
import java.util.ArrayList;

/**
 * One upload task: the row of the `tasks` table and the in-memory task the manager runs.
 * Final, so that TasksDao.updateTasks(List) and TasksDao_Impl.updateTasks(List) have the same erasure.
 */
@Entity(tableName = "tasks")
public final class TaskInfoModel {
    /**
     * The row key of tasks. It cannot be null, and each task needs its own id to be stored as a
     * separate row.
     */
    @PrimaryKey
    @NonNull
    private String taskId = "";
    private Long createTime;
    private String uri;
    /**
     * Kept in the TEXT column path; FileConverters turns a File into its absolute path and back.
     */
    private File path;
    private Long size;
    private String name;
    private String md5;
    private String authorization;
    private Integer expires;
    private ArrayList<File> splitFiles;
    private Integer progress;
    private Float percent;
    /**
     * Never null: it defaults to STATUS_NONE and maps to the NOT NULL taskStatus column.
     */
    @NonNull
    private TaskStatus taskStatus = TaskStatus.STATUS_NONE;

    @Ignore
    private TaskListener taskListener;
    @Ignore
    private TaskException taskException;

    @NonNull
    public String getTaskId() { return taskId; }
    public void setTaskId(@NonNull String taskId) { this.taskId = taskId; }
    public Long getCreateTime() { return createTime; }
    public void setCreateTime(Long createTime) { this.createTime = createTime; }
    public String getUri() { return uri; }
    public void setUri(String uri) { this.uri = uri; }
    public File getPath() { return path; }
    public void setPath(File path) { this.path = path; }
    public Long getSize() { return size; }
    public void setSize(Long size) { this.size = size; }
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public String getMd5() { return md5; }
    public void setMd5(String md5) { this.md5 = md5; }
    public String getAuthorization() { return authorization; }
    public void setAuthorization(String authorization) { this.authorization = authorization; }
    public Integer getExpires() { return expires; }
    public void setExpires(Integer expires) { this.expires = expires; }
    public ArrayList<File> getSplitFiles() { return splitFiles; }
    public void setSplitFiles(ArrayList<File> splitFiles) { this.splitFiles = splitFiles; }
    public Integer getProgress() { return progress; }
    public void setProgress(Integer progress) { this.progress = progress; }
    public Float getPercent() { return percent; }
    public void setPercent(Float percent) { this.percent = percent; }
    @NonNull
    public TaskStatus getTaskStatus() { return taskStatus; }
    public void setTaskStatus(@NonNull TaskStatus taskStatus) { this.taskStatus = taskStatus; }

    public TaskListener getTaskListener() { return taskListener; }
    public void setTaskListener(TaskListener taskListener) { this.taskListener = taskListener; }
    public TaskException getTaskException() { return taskException; }
    public void setTaskException(TaskException taskException) { this.taskException = taskException; }

    /**
     * A paused task must not start uploading (TaskRunnable.checkPause).
     */
    public boolean isPause() { return taskStatus == TaskStatus.STATUS_PAUSED; }

    @Override
    public String toString() {
        // splitFiles is printed as a count, not as the list. authorization, the listener and the
        // exception are left out.
        return "TaskInfoModel{taskId=" + taskId + ", createTime=" + createTime + ", uri=" + uri + ", path=" + path
                + ", size=" + size + ", name=" + name + ", md5=" + md5 + ", expires=" + expires
                + ", splitFiles=" + (splitFiles == null ? null : splitFiles.size()) + ", progress=" + progress
                + ", percent=" + percent + ", taskStatus=" + taskStatus + "}";
    }
}
