/*
 * Keeps a database index of media files saved on the device and turns it into a date-grouped
 * listing for display. A lazily built singleton holds one BrinovioDb handle. addLocalMedia and
 * deleteLocalMedia write rows, and deleting also removes the file; updateLocalMediaByPath toggles
 * whether a row is listed. findAllLocalMeidaUnionByDate reads the distinct visible dates, then the
 * visible rows of each date, and checks each file on disk before turning it into a
 * LocalVideoInfoEntry. The shared shouldRefresh flag is cleared after each listing build and set
 * by writes, so callers can poll isShouldRefresh to decide whether to rebuild.
 */
package com.brinovio.eapilpanorama.utility;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;

import com.brinovio.eapilpanorama.core.EPApplication;
import com.brinovio.eapilpanorama.dao.LocalVideoInfoDao;
import com.brinovio.eapilpanorama.dao.LocalVideoInfoEntry;
import com.brinovio.eapilpanorama.extendview.EPVideoImageManager;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.brinovio.master.BrinovioDb;
import org.brinovio.master.annotation.sqlite.Id;
import org.brinovio.master.db.sqlite.DbModel;

/**
 * 本地视频，图片获取 Brinovio SDK
 */

public class BrinovioLocalMeidaUtils {

    /**
     * Row stored by BrinovioDb, one per saved media file, with uuid as the key column. isShowInLocal
     * decides whether the row appears in the dated local listing.
     */
    public static class BrinovioLocalMediaDao {
        @Id(column = "uuid")
        private long uuid;
        //视频全路径名
        private String path;
        private boolean isVideo;
        private String filename;
        /**
         * Day string in yyyy/MM/dd form when written by addLocalMedia; the listing groups rows by
         * exact string equality on it.
         */
        private String createDate;
        private String gid;
        /**
         * Only rows with this set appear in the dated listing; alarm media are saved with it
         * false, and updateLocalMediaByPath can flip it later.
         */
        private boolean isShowInLocal;

        public boolean isShowInLocal() {
            return isShowInLocal;
        }

        public void setShowInLocal(boolean showInLocal) {
            isShowInLocal = showInLocal;
        }

        public String getGid() {
            return gid;
        }

        public void setGid(String gid) {
            this.gid = gid;
        }

        public long getUuid() {
            return uuid;
        }

        public void setUuid(long uuid) {
            this.uuid = uuid;
        }

        public String getPath() {
            return path;
        }

        public void setPath(String path) {
            this.path = path;
        }

        public boolean isVideo() {
            return isVideo;
        }

        public void setVideo(boolean video) {
            isVideo = video;
        }

        public String getFilename() {
            return filename;
        }

        public void setFilename(String filename) {
            this.filename = filename;
        }

        public String getCreateDate() {
            return createDate;
        }

        public void setCreateDate(String createDate) {
            this.createDate = createDate;
        }
    }

    /**
     * Holds one formatter and one Calendar that are reused, and convertDate resets the Calendar's
     * time on every call.
     */
    private static class DateParseUtils {
        private SimpleDateFormat format;
        private Calendar gc;

        public DateParseUtils() {
            format = new SimpleDateFormat("yyyy/MM/dd", Locale.getDefault());
            gc = Calendar.getInstance();
        }


        /**
         * With isMillis false the value is taken as seconds, e.g. 1700 becomes 1,700,000 ms,
         * before formatting as yyyy/MM/dd in the default time zone.
         */
        public String convertDate(long date, boolean isMillis) {
            if (isMillis) {
                gc.setTimeInMillis(date);
            } else {
                gc.setTimeInMillis(1000 * date);
            }
            Date videoDate = gc.getTime();
            String dateString = format.format(videoDate);
            return dateString;
        }

        /**
         * Splits a millisecond duration into hours, minutes and seconds: 3,725,000 ms gives 3725
         * s, then 1 h, 2 min and 5 s, formatted as 01:02:05. Hours are not capped at 24.
         */
        public String convertHour(long times) {
            long second = times / 1000;
            long hour = second / 60 / 60;
            long min = (second - hour * 60 * 60) / 60;
            long sec = (second - hour * 60 * 60) % 60;
            return String.format(Locale.getDefault(), "%02d:%02d:%02d", hour, min, sec);
        }

    }


    /**
     * The singleton lock is the row class object itself, so any other code synchronizing on
     * BrinovioLocalMediaDao.class contends with getInstance.
     */
    private static final Object mWeakLock = BrinovioLocalMediaDao.class;
    /**
     * Uses the same yyyy/MM/dd pattern as DateParseUtils. In this zero-padded form, lexical order
     * is also chronological, which the createDate desc query depends on.
     */
    private static final SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd", Locale.getDefault());
    private static BrinovioLocalMeidaUtils _instance;
    private final BrinovioDb brinovioDb;
    private final DateParseUtils dateParseUtils;

    /**
     * Creates the instance on first call under mWeakLock. The constructor opens the database from
     * EPApplication's context, so that application instance must already exist.
     */
    public static BrinovioLocalMeidaUtils getInstance() {
        synchronized (mWeakLock) {
            if (_instance == null) {
                _instance = new BrinovioLocalMeidaUtils();
            }
            return _instance;
        }
    }

    /**
     * Starts true so the first listing build happens. findAllLocalMeidaUnionByDate clears it, and
     * writes that change the visible listing set it.
     */
    private boolean shouldRefresh = true;

    private BrinovioLocalMeidaUtils() {
        brinovioDb = BrinovioDb.create(EPApplication.getInstance().getApplicationContext());
        dateParseUtils = new DateParseUtils();
    }

    public boolean isShouldRefresh() {
        return shouldRefresh;
    }

    public void setShouldRefresh(boolean shouldRefresh) {
        this.shouldRefresh = shouldRefresh;
    }

    // 转义 SQL 字符串中的双引号
    private static String escapeSql(String value) {
        // Doubles each double quote so the value stays inside the double-quoted SQL literal, e.g.
        // 5"cam becomes 5""cam.
        return value == null ? null : value.replace("\"", "\"\"");
    }

    /**
     * Returns one DbModel per distinct createDate among visible rows, newest date first. A null
     * result or a missing database gives an empty list, so callers can loop without checks.
     */
    private List<DbModel> getLocalMediaDates() {
        List<DbModel> models;
        if (brinovioDb != null) {
            models = brinovioDb.findDistinctAll(BrinovioLocalMediaDao.class, "select distinct createDate from "
                    , " where isShowInLocal = 1 order by createDate desc");
            if (models == null) {
                models = new ArrayList<DbModel>();
            }
        } else {
            models = new ArrayList<DbModel>();
        }
        return models;
    }

    /**
     * Several rows may share a gid. Ordering by uuid desc and taking the first returns the row
     * with the highest uuid, or null when none match.
     */
    public BrinovioLocalMediaDao getLocalMediaByGid(String gid) {
        if (brinovioDb != null) {
            List<BrinovioLocalMediaDao> brinovioLocalMediaDaos = brinovioDb.findAllByWhere(BrinovioLocalMediaDao.class, "gid = \"" + escapeSql(gid) + "\""+" order by uuid desc");
            if (brinovioLocalMediaDaos != null && brinovioLocalMediaDaos.size() > 0) {
                return brinovioLocalMediaDaos.get(0);
            }
        }
        return null;
    }

    /**
     * 获取本地多媒体图片文件
     *
     * @param path
     * @param gid
     * @return
     */
    public Bitmap getLocalMediaBitMap(String path, String gid) {
        if (path == null || path.isEmpty()) {
            return null;
        } else {
            // Images are matched by suffix only and case-sensitively. For /dcim/p.jpg the
            // thumbnail read is /dcim/p_mini.jpg, and null is returned if that file is absent.
            // Every other path is treated as a video.
            if (path.endsWith("jpg")) {
                int index = path.lastIndexOf(".");
                if (index > 0) {
                    String realPath = path.substring(0, index) + "_mini.jpg";
                    File file = new File(realPath);
                    if (file.exists()) {
                        return BitmapFactory.decodeFile(realPath);
                    }
                }
            } else {
                return EPVideoImageManager.getInstance().getThumbBitmap(path, gid);
            }
            return null;
        }
    }

    /**
     * 删除本地多媒体数据
     * @param path
     */
    public void deleteLocalMedia(String path,boolean isAlarm) {
        // The file is removed from disk first, then every row with that exact path. An alarm
        // deletion sets shouldRefresh to false rather than leaving it unchanged.
        if (brinovioDb != null) {
            deleteFileByPath(path);
            brinovioDb.deleteByWhere(BrinovioLocalMediaDao.class, "path" + " = \"" + escapeSql(path) + "\"");
            shouldRefresh = !isAlarm;
        }
    }

    public void addLocalMedia(BrinovioLocalMediaDao localMediaDao,boolean isAlarm) {

        if (brinovioDb != null && localMediaDao != null) {
            brinovioDb.save(localMediaDao);
            // isAlarm true clears shouldRefresh and false sets it, so saving alarm media
            // overwrites any pending refresh.
            shouldRefresh = !isAlarm;
        }
    }

    public List<BrinovioLocalMediaDao> findAllLocalMedia() {
        if (brinovioDb != null) {
            return brinovioDb.findAll(BrinovioLocalMediaDao.class, "desc");
        }
        return new ArrayList<BrinovioLocalMediaDao>();
    }

    /**
     * Returns only the visible rows of the given date string, highest uuid first. A null date
     * returns an empty list without querying.
     */
    private List<BrinovioLocalMediaDao> findAllLocalMediaByDate(String date) {
        if (brinovioDb != null && date != null) {
            return brinovioDb.findAllByWhere(BrinovioLocalMediaDao.class
                    , "createDate = \"" + escapeSql(date) + "\"" + " and isShowInLocal = 1 "+" order by uuid desc");
        }
        return new ArrayList<>();
    }

    public void updateLocalMediaByPath(String filePath,boolean isShow) {
        if (brinovioDb != null && filePath != null) {
            List<BrinovioLocalMediaDao> daoList = brinovioDb.findAllByWhere(BrinovioLocalMediaDao.class, " path = \"" + escapeSql(filePath) + "\"");
            // Only the first matching row is updated, and shouldRefresh is raised whether or not
            // visibility actually changed.
            if (daoList.size() > 0) {
                BrinovioLocalMediaDao localMediaDao = daoList.get(0);
                localMediaDao.setShowInLocal(isShow);
                brinovioDb.update(localMediaDao);
                shouldRefresh = true;
            }
        }

    }

    public List<LocalVideoInfoEntry> findAllLocalMeidaUnionByDate() {
        List<DbModel> models = getLocalMediaDates();
        List<LocalVideoInfoEntry> mediaMap = new ArrayList<>();
        // One retriever is reused for every video and released once after the loop.
        MediaMetadataRetriever mmr = new MediaMetadataRetriever();
        for (int i = 0; i < models.size(); i++) {
            LocalVideoInfoEntry entry = new LocalVideoInfoEntry();
            entry.setCheck(false);
            entry.setHasDelete(false);
            entry.setVideoDate(models.get(i).getString("createDate"));
            List<LocalVideoInfoDao> localVideoInfoDaos = new ArrayList<>();
            List<BrinovioLocalMediaDao> mediaDaos = findAllLocalMediaByDate(models.get(i).getString("createDate"));
            for (int j = 0; j < mediaDaos.size(); j++) {
                if (mediaDaos.get(j).isVideo()) {
                    File file = new File(mediaDaos.get(j).getPath());
                    if (file.exists()) {
                        // A file the retriever cannot open is skipped without adding an item.
                        try {
                            mmr.setDataSource(mediaDaos.get(j).getPath());
                        } catch (RuntimeException e) {
                            continue;
                        }
                        LocalVideoInfoDao videoinfo = new LocalVideoInfoDao();
                        // Item date and time come from the file's last-modified time, not the
                        // stored createDate, so an item can show a different day from its group.
                        long addedDate = file.lastModified();
                        String videoDate = dateParseUtils.convertDate(file.lastModified(), true);
                        String videoDuration = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                        videoinfo.setVideo(true);
                        videoinfo.setVideoPath(mediaDaos.get(j).getPath());
                        // The duration metadata is in milliseconds; a missing value becomes 0,
                        // which gives 00:00:00.
                        videoinfo.setVideoLength(dateParseUtils.convertHour(videoDuration == null ? 0 : Long.parseLong(videoDuration)));
                        videoinfo.setDate(videoDate);
                        videoinfo.setTime(addedDate);
                        videoinfo.setChoosen(false);
                        videoinfo.setGid(mediaDaos.get(j).getGid());
                        localVideoInfoDaos.add(videoinfo);
                    }

                } else {
                    File file =  new File(mediaDaos.get(j).getPath());
                    // Images skip the retriever: a missing file is dropped, and the length is the
                    // literal "0".
                    if (file.exists()){

                    LocalVideoInfoDao imgInfo = new LocalVideoInfoDao();

                    long createTime = file.lastModified();
                    String videoDate = dateParseUtils.convertDate(createTime, true);
                    imgInfo.setVideo(false);
                    imgInfo.setVideoPath(mediaDaos.get(j).getPath());
                    imgInfo.setVideoLength("0");
                    imgInfo.setDate(videoDate);
                    imgInfo.setTime(createTime);
                    imgInfo.setChoosen(false);
                    imgInfo.setGid(mediaDaos.get(j).getGid());
                    localVideoInfoDaos.add(imgInfo);
                }
                }
            }
            // Groups whose files all vanished or failed to open are left out of the result.
            if (localVideoInfoDaos.size() > 0) {
                entry.setVideoInfos(localVideoInfoDaos);
                mediaMap.add(entry);
            }

        }
        try {
            mmr.release();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Clearing the flag marks the listing as current until the next write.
        shouldRefresh = false;
        return mediaMap;
    }

    /**
     * 通过文件路径查询数据库记录，存在即为已下载
     *
     * @param videoPath
     * @return true 已下载/false 未下载
     */
    public boolean isHasDownload(String videoPath) {
        boolean result = false;
        if (brinovioDb != null) {
            // Returns true when any row has exactly this path, whether visible or not.
            List<BrinovioLocalMediaDao> daoList = brinovioDb.findAllByWhere(BrinovioLocalMediaDao.class, " path = \"" + escapeSql(videoPath) + "\"");
            if (daoList.size() > 0) {
                result = true;
            }
        }
        return result;
    }

    /**
     * 存储新增多媒体文件路径信息
     *
     * @param path
     */
    public BrinovioLocalMediaDao addLocalMedia(final String path, final long createDate, final boolean isVideo, String gid,boolean isAlarm) {
        // The filename is the last slash-separated segment, e.g. /sdcard/pano/v1.mp4 gives v1.mp4.
        // split drops trailing empty strings, so a path made only of slashes yields an empty array
        // and returns null with nothing saved.
        String[] subPath = path.split("/");
        if (subPath.length == 0) {
            return null;
        }
        String filename = subPath[subPath.length - 1];
        BrinovioLocalMediaDao localMediaDao = new BrinovioLocalMediaDao();
        localMediaDao.setCreateDate(getInstance().parseMeidaDate(createDate));
        localMediaDao.setFilename(filename);
        localMediaDao.setPath(path);
        localMediaDao.setGid(gid);
        localMediaDao.setVideo(isVideo);
        // Alarm media are stored hidden from the dated listing.
        localMediaDao.setShowInLocal(!isAlarm);
        addLocalMedia(localMediaDao,isAlarm);
        return localMediaDao;
    }

    /**
     * Formats epoch milliseconds with the shared yyyy/MM/dd pattern in the default time zone,
     * producing the same strings the listing groups by.
     */
    public String parseMeidaDate(long millis) {
        Date date = new Date(millis);
        String time = sdf.format(date);
        return time;
    }

    private void deleteFileByPath(String filePath) {
        if (filePath != null && !filePath.isEmpty()) {
            File file = new File(filePath);
            if (file.exists()) {
                file.delete();
            }
        }
    }
}
