/*
 * Builds and checks file paths under a "Putiheart" folder for books, music, lyrics, group files
 * and the database. The storage root is the primary external storage when it is mounted, and
 * otherwise the first non-removable volume found through StorageManager by reflection. The path
 * builders pass a relative path to createDocument, which adds the storage root in front, creates
 * the parent directories and returns a File without creating the file itself. The existence checks
 * combine DbHelper lookups with a test that the file is on disk and not empty. The remaining
 * helpers delete and copy files, format sizes and handle file extensions.
 */
package com.norribex.buddhaheart.utils;

import android.content.Context;
import android.os.Environment;
import android.os.storage.StorageManager;

import com.norribex.buddhaheart.db.DbHelper;
import com.norribex.buddhaheart.entiy.Book;
import com.norribex.buddhaheart.entiy.BookEntity;
import com.norribex.buddhaheart.entiy.SongEntity;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Array;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map.Entry;

/**
 * [检测SD]·[创建目录]·[创建文件]·[显示文件大小]
 */
public class MyFileUtils {
    /**
     * Read once, when the class is loaded.
     */
    public static final File ROOT_PATH = Environment.getExternalStorageDirectory();

    /**
     * Joining the File with a string uses its path. The trailing slash lets callers append a file
     * name directly.
     */
    public static final String PTX_IMAGE = ROOT_PATH+"/Putiheart/image/";
    /**
     * Not final, so changing it moves every path built from it. PTX_IMAGE and creatDBFile spell
     * out "Putiheart" themselves and would not follow the change.
     */
    public static String MAIN_PATH_NAME = "Putiheart"; //主目录名称

    /**
     * 检验sd卡是否可用
     */
    public static boolean hasSDCard(Context context) {
        // Any exception from the state check leaves the result false. The context argument is not
        // used.
        boolean flag = false;
        try {
            // Only a MEDIA_MOUNTED state counts, so a read-only mount returns false.
            if (Environment.getExternalStorageState().equals(
                    Environment.MEDIA_MOUNTED)) {
	            flag = true;
            }
        } catch (Exception e) {
        }
        return flag;
    }

    /**
     * 创建目录
     */
    public static void creatMainFile(Context context) {
        // 在SD卡上创建文件
        if (hasSDCard(context)) {
            File sdCardDir = Environment.getExternalStorageDirectory();
            File mainDir = new File(sdCardDir, MAIN_PATH_NAME);
            if (!mainDir.exists()) {
                mainDir.mkdirs();
            }
        } else {
            // Falls back to the first non-removable volume. If none is found, storagePath is null,
            // and the File constructor then treats MAIN_PATH_NAME as a relative path.
            String storagePath = getStoragePath(context, false);
            File mainDir = new File(storagePath, MAIN_PATH_NAME);
            if (!mainDir.exists()) {
                mainDir.mkdirs();
            }
        }
    }

    /**
     * 创建及返回书阅读文件
     *
     * @param context
     * @param bookid
     * @param categotyId
     * @return
     */
    public static String creatBookFile(Context context, String bookid,
                                       int categotyId, boolean isRead) {
        // Category ids 1 to 5 choose a subfolder; any other id puts the file directly under book/.
        // Example: bookid "12", category 2, isRead true gives "Putiheart/book/shanshu/12_r.txt".
        StringBuilder path = new StringBuilder(MAIN_PATH_NAME + "/book/");
        if (categotyId == 1) {
            path.append("fojing/");
        } else if (categotyId == 2) {
            path.append("shanshu/");
        } else if (categotyId == 3) {
            path.append("yiwen/");
        } else if (categotyId == 4) {
            path.append("zhouyu/");
        } else if (categotyId == 5) {
            path.append("xueshu/");
        }
        path.append(bookid);
        // Separate files for the same book: _r.txt for reading, _w.txt for writing. They
        // correspond to bookPathRead and bookPathWrite, which bookReadExist and bookWriteExist
        // check.
        if (isRead) {
            path.append("_r.txt");
        } else {
            path.append("_w.txt");
        }
        // trim only strips whitespace at the two ends of the whole path, which in practice means
        // trailing spaces in bookid.
        File file = MyFileUtils.createDocument(context, path.toString().trim());
        return file.getAbsolutePath();
    }

    /**
     * 创建及返回音乐文件
     *
     * @param context
     * @param songId
     * @param categoryId
     * @return
     */
    public static String creatMusicFile(Context context, String songId,
                                        int categoryId) {
        // Category ids 6 to 10 choose a subfolder; other ids put the file under music/. Example:
        // songId "88", category 8 gives "Putiheart/music/fohao/88.mp3".
        StringBuilder path = new StringBuilder(MAIN_PATH_NAME + "/music/");
        if (categoryId == 6) {
            path.append("fanyin/");
        } else if (categoryId == 7) {
            path.append("songjing/");
        } else if (categoryId == 8) {
            path.append("fohao/");
        } else if (categoryId == 9) {
            path.append("chunyue/");
        } else if (categoryId == 10) {
            path.append("shuqing/");
        }
        path.append(songId);
        path.append(".mp3");
        File file = MyFileUtils.createDocument(context, path.toString().trim());
        return file.getAbsolutePath();
    }

    /**
     * 创建及返回文件夹
     *
     * @param context
     * @param dirPath
     * @return
     */
    public static File createDocument(Context context, String dirPath) {
        String path = null;
        // The root is chosen with the same mounted-storage-first rule as creatMainFile.
        if (hasSDCard(context)) {
            path = Environment.getExternalStorageDirectory().getAbsolutePath();
        } else {
            path = getStoragePath(context, false);
        }
        path = path + "/" + dirPath;
        // Everything before the last slash is treated as the directory and created. The last
        // segment itself is never created, whether it is a file name or, as in
        // deleteAboutMusicFile, a directory name.
        int pointIndex = path.lastIndexOf("/");
        if (pointIndex > 0) {
            String docPath = path.substring(0, pointIndex);
            File docFile = new File(docPath);
            if (!docFile.exists()) {
                docFile.mkdirs();
            }
        }
        // The returned File may not exist yet; callers write to it or test it.
        File file = new File(path);
        return file;
    }

    /**
     * 创建歌词文件
     *
     * @param context
     * @param songId
     * @param categoryId
     * @return
     */
    public static String creatLyricFile(Context context, String songId,
                                        int categoryId) {
        // Uses the same category-to-folder mapping as creatMusicFile, under lyric/ and with a .lrc
        // suffix.
        StringBuilder path = new StringBuilder(MAIN_PATH_NAME + "/lyric/");
        if (categoryId == 6) {
            path.append("fanyin/");
        } else if (categoryId == 7) {
            path.append("songjing/");
        } else if (categoryId == 8) {
            path.append("fohao/");
        } else if (categoryId == 9) {
            path.append("chunyue/");
        } else if (categoryId == 10) {
            path.append("shuqing/");
        }
        path.append(songId);
        path.append(".lrc");

        File file = MyFileUtils.createDocument(context, path.toString().trim());
        return file.getAbsolutePath();
    }

    /**
     * 圈子文件夹路径
     *
     * @param context
     * @param fileName
     * @param fileType
     * @return
     */
    public static String creatGroupFile(Context context, String fileName,
                                        String fileType) {
        StringBuilder path = new StringBuilder(MAIN_PATH_NAME + "/groupFile/");
        // Strips an extension the name already has, so it is not doubled: "a.pdf" with ".pdf"
        // gives "a.pdf", not "a.pdf.pdf". The check is case-sensitive, so "a.PDF" becomes
        // "a.PDF.pdf".
        if (fileName.endsWith(fileType)) {
            int length = fileType.length();
            fileName = fileName.substring(0, fileName.length() - length);
        }
        path.append(fileName);
        path.append(fileType);

        File file = MyFileUtils.createDocument(context, path.toString().trim());
        return file.getAbsolutePath();
    }


    /**
     * 判断本地阅读文件是否存在
     *
     * @param book
     * @return true：文件存在
     */
    public static boolean bookReadExist(BookEntity book) {
        if (book != null) {
            String readPath = book.getBookPathRead();
            if (readPath != null) {
                File file = new File(readPath);
                boolean exist;
                // A zero-length file counts as missing, the same as an absent file.
                if (file != null && file.exists() && file.length() != 0) {
                    exist = true;

                } else {
                    exist = false;
                }
                return exist;

            } else {
                return false;
            }
        } else {
            return false;
        }
    }

    /**
     * 判断本地抄写文件是否存在
     *
     * @param book
     * @return
     */
    public static boolean bookWriteExist(BookEntity book) {
        if (book != null) {
            String writePath = book.getBookPathWrite();
            if (writePath != null) {
                File file = new File(writePath);
                boolean exist;
                // Same test as bookReadExist, applied to the write-copy path.
                if (file != null && file.exists() && file.length() != 0) {
                    exist = true;

                } else {
                    exist = false;
                }
                return exist;
            } else {
                return false;
            }
        } else {
            return false;
        }
    }

    /**
     * 判断书籍是否存在
     *
     * @param book
     * @return
     */
    public static boolean bookExist(Context context, Book book) {
        // Only checks for a database record with the book's id; the files on disk are not checked.
        DbHelper dbHelper = DbHelper.getInstance(context);
        if (book != null) {
            BookEntity result = dbHelper.searchOneBook(book.getBookId());
            if (result != null) {
                return true;
            } else {
                return false;
            }
        } else {
            return false;
        }
    }

    /**
     * 删除音乐和歌词文件
     */
    public static void deleteAboutMusicFile(Context context) {
        // Deletes the whole music and lyric trees, across every category folder.
        String musicPath = MAIN_PATH_NAME + "/music";
        String lyricPath = MAIN_PATH_NAME + "/lyric";
        File music = MyFileUtils.createDocument(context, musicPath);
        File lyric = MyFileUtils.createDocument(context, lyricPath);
        deleteFile(music);
        deleteFile(lyric);
    }

    /**
     * 删除文件
     *
     * @param file
     */
    public static void deleteFile(File file) {
        // Deletes depth-first: children are removed before their directory, because File.delete
        // does not remove a non-empty directory. The return values of delete are ignored, so a
        // failure is silent.
        if (file.exists()) {
            if (file.isFile()) {
                file.delete();
            } else if (file.isDirectory()) {
                File files[] = file.listFiles();
                // listFiles returns null if the directory cannot be read; the method then just
                // tries to delete the directory.
                if (files == null || files.length == 0) {
                    file.delete();
                    return;
                }
                for (int i = 0; i < files.length; i++) {
                    deleteFile(files[i]);
                }
                file.delete();
            }
        }
    }

    /**
     * music存在性
     *
     * @param context
     * @param result
     * @return
     */
    public static SongEntity musicExist(Context context, SongEntity result) {
        // Returns the stored database entity, not the argument, and only when its song file exists
        // and is not empty. Otherwise it returns null.
        if (result != null) {
            DbHelper dbHelper = DbHelper.getInstance(context);
            SongEntity music = dbHelper.searchOneMusic(result.getSongId());
            if (music != null) {
                String path = music.getSongPath();
                File file = new File(path);
                if (file != null && file.exists() && file.length() != 0) {
                    return music;
                }
            }
        }
        return null;
    }

    /**
     * 判断歌词存在性
     *
     * @param context
     * @param song
     * @return
     */
    public static boolean lyricExist(Context context, SongEntity song) {
        if (song != null) {
            DbHelper dbHelper = DbHelper.getInstance(context);
            SongEntity result = dbHelper.searchOneMusic(song.getSongId());
            if (result != null) {
                String path = result.getLyricPath();
                // A record with no lyric path counts as having no lyric.
                if (path == null) {
                    return false;
                }
                File file = new File(path);
                if (file == null || !file.exists() || file.length() == 0) {
                    return false;
                } else {
                    return true;
                }
            } else {
                return false;
            }
        } else {
            return false;
        }
    }

    /**
     * 换算电子书文件大小
     *
     * @param size
     * @return
     */
    public static String countSize(long size) {
        // Uses binary units, and DecimalFormat "0.##" keeps at most two decimals and drops
        // trailing zeros. Example: 1536 bytes gives "1.5KB", and 5242880 bytes gives 5120 KB,
        // which becomes "5M".
        String result = "";
        DecimalFormat df = new DecimalFormat("0.##");
        float size_k = size / 1024F;
        if (size_k < 1024) {
            result = String.valueOf(df.format(size_k));
            result = result + "KB";
        } else if ((size_k >= 1024) && (size_k < 1024 * 1024)) {
            size_k = size_k / 1024F;
            result = String.valueOf(df.format(size_k));
            result = result + "M";
        } else {
            // size_k is still in KB at this point, so dividing by 1024 squared gives GB.
            size_k = size_k / (1024F * 1024F);
            result = String.valueOf(df.format(size_k));
            result = result + "G";
        }
        return result;
    }

    /**
     * 创建数据库目录并返回其路径，无可用存储时返回null
     */
    public static String creatDBFile(Context context) {
        String path = null;

        // 获取SD卡外部地址
        File file = null;
        if (hasSDCard(context)) {
            // has sdcard
            file = new File(
                    Environment
                            .getExternalStoragePublicDirectory(Environment.MEDIA_MOUNTED),
                    "Putiheart/ptx/db/");
            if (!file.exists()) {
                file.mkdirs();
            }
            path = Environment
                    .getExternalStoragePublicDirectory(Environment.MEDIA_MOUNTED)
                    + "/Putiheart/ptx/db/";
        } else {
            String storagePath = getStoragePath(context, false);
            if (storagePath != null) {
                // The fallback layout is Putiheart/db/, without ptx, so the two storage cases use
                // different folders. Both paths end with a separator so that a file name can be
                // appended.
                StringBuilder abPath = new StringBuilder(storagePath);
                abPath.append(File.separator).append("Putiheart")
                        .append(File.separator).append("db")
                        .append(File.separator);
                path = abPath.toString();
                File folder = new File(path);
                if (!folder.exists()) {
                    folder.mkdirs();
                }
            }

        }
        // Returns null when external storage is not mounted and no non-removable volume is found.
        return path;
    }

    /**
     * Calls StorageManager.getVolumeList and the StorageVolume getters through reflection. It
     * returns the path of the first volume whose isRemovable matches is_removale, so false asks
     * for built-in storage. Reflection failures are printed, and the method returns null on
     * failure or when no volume matches.
     */
    public static String getStoragePath(Context mContext, boolean is_removale) {

        StorageManager mStorageManager = (StorageManager) mContext
                .getSystemService(Context.STORAGE_SERVICE);
        Class<?> storageVolumeClazz = null;
        try {
            storageVolumeClazz = Class.forName("android.os.storage.StorageVolume");
            Method getVolumeList = mStorageManager.getClass().getMethod(
                    "getVolumeList");
            Method getPath = storageVolumeClazz.getMethod("getPath");
            Method isRemovable = storageVolumeClazz.getMethod("isRemovable");
            Object result = getVolumeList.invoke(mStorageManager);
            int length = Array.getLength(result);
            for (int i = 0; i < length; i++) {
                Object storageVolumeElement = Array.get(result, i);
                String path = (String) getPath.invoke(storageVolumeElement);
                boolean removable = (Boolean) isRemovable
                        .invoke(storageVolumeElement);
                if (is_removale == removable) {
                    return path;
                }
            }
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 数据库文件是否存在
     */
    public static boolean isDBFileExists(Context context) {
        // Calling creatDBFile also creates the database directory as a side effect. The file name
        // is appended with no separator, relying on the separator at the end of creatDBFile's
        // path.
        StringBuilder dbPath = new StringBuilder(String.valueOf(MyFileUtils.creatDBFile((context))));
        dbPath.append("norribexPutiHeart.db");
        File file = new File(dbPath.toString());
        return file.exists();
    }

    /**
     * 创建文件
     *
     * @param mainPath
     * @param name
     * @return
     */
    public static File createFile(String mainPath, String name) {
        // 创建文件的
        File fileMain = new File(mainPath);
        if (!fileMain.exists()) {
            fileMain.mkdirs();
        }
        // 创建文件
        File file = new File(mainPath + name);
        return file;
    }

    /**
     * 删除音乐文件
     *
     * @param song
     */
    public static void deleteSong(SongEntity song) {
        // Deletes only the song file and the lyric file; the database record is left in place.
        // song must not be null.
        String songPath = song.getSongPath();
        String lyricPath = song.getLyricPath();
        File sd = null;
        if (songPath != null) {
            sd = new File(songPath);
            if (sd != null) {
                sd.delete();
            }
        }
        if (lyricPath != null) {
            sd = new File(lyricPath);
            if (sd != null) {
                sd.delete();
            }
        }
    }

    /**
     * 拷贝文件
     *
     * @param fromFile
     * @param toFile
     * @param rewrite
     */
    public static void copyfile(File fromFile, File toFile, Boolean rewrite) {

        // Returns silently if the source is missing, is not a regular file or cannot be read; the
        // caller gets no signal.
        if (!fromFile.exists() || !fromFile.isFile() || !fromFile.canRead()) {
            return;
        }

        if (!toFile.getParentFile().exists()) {
            toFile.getParentFile().mkdirs();
        }

        // When rewrite is false, an existing target is not deleted first. However, opening a
        // FileOutputStream without append still truncates it, so it is overwritten either way.
        if (toFile.exists() && rewrite) {
            toFile.delete();
        }

        FileInputStream fosfrom = null;
        FileOutputStream fosto = null;
        try {
            fosfrom = new FileInputStream(fromFile);
            fosto = new FileOutputStream(toFile);

            // Copies in 1 KB chunks until read returns -1 at end of stream.
            byte bt[] = new byte[1024];
            int c;
            while ((c = fosfrom.read(bt)) > 0) {
                fosto.write(bt, 0, c); // 将内容写到新文件当中
            }

        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // Each stream is closed in its own try, so a failed close does not skip the other one.
            // Errors are only printed.
            try {
                if (fosfrom != null) {
                    fosfrom.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            try {
                if (fosto != null) {
                    fosto.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * 文件后缀
     *
     * @param path
     * @return
     */
    public static String getFileExtension(String path) {
        // Returns the text from the last dot, lowercased and including the dot, e.g. "a/B.PNG"
        // gives ".png". With no dot it returns "". A dot in a directory name counts too:
        // "dir.v2/file" gives ".v2/file".
        String extension = "";
        if (path != null && path.length() > 0) {
            int i = path.lastIndexOf(".");
            if (i >= 0) {
                extension = path.substring(i, path.length());
                extension = extension.toLowerCase();
            }
        }
        return extension;
    }

    /**
     * 小图地址：在后缀前加"_106"
     *
     * @param attUrl
     * @return
     */
    public static String getGroupFileSmallPic(String attUrl) {
        // Inserts "_106" before the last dot, e.g. "img/a.jpg" becomes "img/a_106.jpg". A URL with
        // no dot is returned unchanged.
        if (attUrl != null && attUrl.length() > 0) {
            int i = attUrl.lastIndexOf(".");
            if (i >= 0) {
                String extension = attUrl.substring(i, attUrl.length());
                String urlPre = attUrl.substring(0, i);
                attUrl = urlPre + "_106" + extension;
            }
        }
        return attUrl;
    }

    /**
     * 判断文件类型
     *
     * @param path
     * @return
     */
    public static String getTypeJudgment(String path) {
        // Expects an extension, not a full path. The input is compared case-insensitively against
        // the keys and returned in its original case if it matches, e.g. ".PNG" gives ".PNG".
        // Anything else, such as "a.png", gives "未知". The map values are never read.
        String s = "未知";
        HashMap<String, String> map = new HashMap<String, String>();
        map.put(".webp", ".webp");
        map.put(".png", ".png");
        map.put(".jpg", ".jpg");
        map.put(".gif", ".gif");
        map.put(".bmp", ".bmp");
        map.put(".doc", ".doc");
        map.put(".docx", ".docx");
        map.put(".pdf", ".pdf");
        map.put(".txt", ".txt");
        map.put(".jpeg", ".jpeg");
        map.put(".tiff", ".tiff");
        map.put(".wps", ".wps");
        map.put(".xls", ".xls");
        map.put(".xlsx", ".xlsx");
        map.put(".et", ".et");
        map.put(".csv", ".csv");
        map.put(".ppt", ".ppt");
        map.put(".pptx", ".pptx");
        map.put(".dps", ".dps");
        map.put(".rar", ".rar");
        map.put(".zip", ".zip");
        map.put(".7z", ".7z");
        map.put(".rm", ".rm");
        map.put(".wmv", ".wmv");
        map.put(".mpeg", ".mpeg");
        map.put(".avi", ".avi");
        map.put(".wav", ".wav");
        map.put(".mp3", ".mp3");
        map.put(".wma", ".wma");

        Iterator<Entry<String, String>> it = map.entrySet().iterator();
        while (it.hasNext()) {
            String extension = it.next().getKey();
            if (extension.equalsIgnoreCase(path)) {
                s = path;
                break;
            }
        }
        return s;
    }
}
