/*
 * Keeps one process-wide registry of download tasks, mirrors each task into the SQLite table
 * through TaskDao, and hands each task's worker to a TaskQueue. The first construction loads the
 * stored rows. It deletes those in state 4, those whose url is blank after trimming, and those
 * older than 30 days, resets states 1 to 3 to state 5, and keeps the rest in memory. add, remove,
 * markDirty, updateInDb and removeFromDb lock the tasks list, so each list change and its database
 * write happen together. getCachedInstance returns null until getInstance has run once.
 */
package com.download.task;

import android.content.Context;

import com.x.y.queue.TaskQueue;
import com.x.y.util.AppLogger;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public class DownloadManager {
    private static DownloadManager instance;

    private TaskQueue taskQueue;
    private LinkedList tasks;

    private TaskDao taskDao;

    private boolean paused;
    private boolean stopped;

    Context context;

    /**
     * Stores the application context, not the caller's, and later calls ignore their context
     * argument.
     */
    public static synchronized DownloadManager getInstance(Context context) {
        if (instance == null) {
            Context ctx = context.getApplicationContext();
            instance = new DownloadManager(ctx);
        }
        return instance;
    }

    // 获取已缓存的Manager
    public static DownloadManager getCachedInstance() {
        return instance;
    }

    private DownloadManager(Context context) {

        AppLogger.log("DownloadManager实例化");
        long time = System.currentTimeMillis();
        instance = this;
        this.context = context;
        taskQueue = new TaskQueue();
        tasks = new LinkedList();

        taskDao = new TaskDao(context);

        Iterator i = taskDao.loadAll().iterator();
        while (i.hasNext()) {
            DownloadTask t = new DownloadTask(context, (TaskInfo) i.next());
            int state = t.getState();
            // A null url is not caught here, because the blank-url check runs only on a non-null
            // url.
            if (state == 4
                    || (t.getUrl() != null && "".equals(t.getUrl().trim()))) {
                removeFromDb(t);
            } else {

                // 超过30天的任务从数据库中移除
                long age = time - t.getCreateTime();
                // The limit is 3600 × 1000 × 24 × 30 = 2,592,000,000 ms, computed in long because
                // of 3600L. A task created 31 days ago (2,678,400,000 ms) is removed.
                if (age > 3600L * 1000 * 24 * 30) {
                    removeFromDb(t);
                } else {
                    // Tasks found in states 1, 2 or 3 are set to state 5 before being listed.
                    // Other states are kept as they are.
                    switch (state) {
                        case 1:
                        case 2:
                        case 3:
                            t.setState(5);
                            break;
                    }
                    tasks.add(t);
                }

            }
        }

        AppLogger.log("task size == " + tasks.size());
        i = tasks.iterator();
        while (i.hasNext()) {
            DownloadTask t = (DownloadTask) i.next();
            AppLogger.log(t.toString());
        }
    }

    public boolean isPaused() {
        return paused;
    }

    public boolean isStopped() {
        return stopped;
    }

    // 获取下载任务列表
    public List getTasks() {
        // Returns the live list itself, not a copy, and the caller does not hold its lock.
        return tasks;
    }

    // 判断当前下载任务是否存在
    public boolean contains(DownloadTask t) {
        return tasks.contains(t);
    }

    // 查找匹配的下载任务(如果存在)
    public DownloadTask find(DownloadTask t) {
        synchronized (tasks) {
            for (int i = 0; i < tasks.size(); i++) {
                DownloadTask task = (DownloadTask) tasks.get(i);
                if (task.equals(t)) {
                    return task;
                }
            }
            return null;
        }
    }

    /**
     * There is no duplicate check, so adding an equal task twice gives two list entries and two
     * rows.
     */
    void add(DownloadTask t) {
        synchronized (tasks) {
            tasks.add(t);
            taskDao.insert(toRecord(t));
            taskQueue.enqueue(t.getWorker());
        }
    }

    public void remove(DownloadTask t) {
        synchronized (tasks) {
            // The row is deleted and the worker released only when the task was actually in the
            // list.
            if (tasks.remove(t)) {
                taskDao.delete(toRecord(t));
                t.getWorker().release();
            }
        }
    }

    public void removeFromDb(DownloadTask t) {
        synchronized (tasks) {
            // Deletes the row whether or not the task is listed. The constructor relies on this
            // for tasks it never adds.
            taskDao.delete(toRecord(t));
        }
    }

    void markDirty(DownloadTask t) {
        synchronized (tasks) {
            // Tasks not in the list are ignored. The worker is flagged first and then queued
            // again.
            if (tasks.contains(t)) {
                t.getWorker().setDirty();
                taskQueue.enqueue(t.getWorker());
            }
        }
    }

    public void updateInDb(DownloadTask t) {
        synchronized (tasks) {
            if (tasks.contains(t)) {
                taskDao.update(toRecord(t));
            }
        }
    }

    /**
     * The url and file written here are the row's key for TaskDao.delete and update. A null file
     * becomes "", so it must map the same way on every call to match the row that was inserted.
     */
    private TaskInfo toRecord(DownloadTask t) {
        TaskInfo r = new TaskInfo();
        r.url = t.getUrl();
        AppLogger.log("task.getfile -- "+t.getFile());
        r.file = t.getFile() == null ? "" : t.getFile().toString();
        r.state = t.getState();
        r.totalSize = t.getTotalSize();
        r.size = t.getSize();
        r.fileName = t.getFileName();
        r.networkInfo = t.getNetworkInfo();
        r.downloadMode = t.getDownloadMode();
        r.eTag = t.getETag();
        r.createTime = t.getCreateTime();

        return r;
    }
}
