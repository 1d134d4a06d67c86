/*
 * Saves, lists and deletes video drafts as one parcelled file per session, under a per-user
 * directory in SvEditPaths.draftsDir. Saves go through marshal and then write. Reads go through
 * readDraft, which rebuilds the entity with VideoDraftEntity.CREATOR and points its path at the
 * file it came from. saveDraft and every file operation are synchronized on the single instance,
 * so a background save never interleaves with a listing or a delete.
 */
package com.zaltatro.api.draft;

import android.os.Parcel;

import com.zaltatro.draft.entity.VideoDraftEntity;
import com.zaltatro.svcommon.svedit.paths.SvEditPaths;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * Stores video drafts: each draft is one file, entity.path (draftsDir + userId + "/" +
 * sessionId + ".draft"), holding the parcelled VideoDraftEntity.
 */
public class DraftManager {

    private static final String SUFFIX = ".draft";

    /**
     * volatile so that the double-checked getInstance never returns a partly built instance.
     */
    private static volatile DraftManager instance;

    public static DraftManager getInstance() {
        if (instance == null) {
            synchronized (DraftManager.class) {
                if (instance == null) {
                    instance = new DraftManager();
                }
            }
        }
        return instance;
    }

    private DraftManager() {
    }

    /**
     * Writes the draft to entity.path on a worker thread. With overwrite false an existing file is
     * kept. The draft is parcelled at once, on the caller's thread: its session is a shallow copy
     * whose lists the caller may clear right after (KGSvPublishActivity clears the session when it
     * has asked for the save), so only the file is written later.
     */
    public void saveDraftAsync(final VideoDraftEntity entity, final boolean overwrite) {
        if (entity == null || entity.path == null) {
            return;
        }
        final String path = entity.path;
        final byte[] bytes = marshal(entity);
        new Thread(new Runnable() {
            @Override
            public void run() {
                write(path, bytes, overwrite);
            }
        }, "draft-save").start();
    }

    /**
     * Synchronous save for callers in the package; returns true only when the file was written.
     */
    synchronized boolean saveDraft(VideoDraftEntity entity, boolean overwrite) {
        return write(entity.path, marshal(entity), overwrite);
    }

    private static byte[] marshal(VideoDraftEntity entity) {
        Parcel parcel = Parcel.obtain();
        try {
            entity.writeToParcel(parcel, 0);
            // marshall returns the parcel's bytes, so recycling the parcel afterwards is fine; the
            // finally also returns it to the pool when writeToParcel throws.
            return parcel.marshall();
        } finally {
            parcel.recycle();
        }
    }

    private synchronized boolean write(String path, byte[] bytes, boolean overwrite) {
        File file = new File(path);
        // An existing file with overwrite false is left as it is, and the result is false.
        if (file.exists() && !overwrite) {
            return false;
        }
        File parent = file.getParentFile();
        if (parent != null && !parent.exists()) {
            // The mkdirs result is not checked; if the directory can't be made, the
            // FileOutputStream constructor throws and write returns false.
            parent.mkdirs();
        }
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file);
            out.write(bytes);
            return true;
        } catch (IOException e) {
            return false;
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    /** The drafts saved for the user, newest first. */
    public synchronized ArrayList<VideoDraftEntity> getDraftListByUserId(long userId) {
        ArrayList<VideoDraftEntity> list = new ArrayList<>();
        // draftsDir and the user id are joined with no separator, so for user 42 the directory is
        // draftsDir + "42"; a missing directory gives null here and an empty list.
        File[] files = new File(SvEditPaths.draftsDir + userId).listFiles();
        if (files == null) {
            return list;
        }
        for (File file : files) {
            if (file.isFile() && file.getName().endsWith(SUFFIX)) {
                VideoDraftEntity entity = readDraft(file);
                if (entity != null) {
                    list.add(entity);
                }
            }
        }
        Collections.sort(list, new Comparator<VideoDraftEntity>() {
            @Override
            public int compare(VideoDraftEntity a, VideoDraftEntity b) {
                // Sorts by createTime, newest first: with a at 100 and b at 200 the result is 1,
                // so b comes first; longs are compared, not subtracted, so nothing overflows.
                return a.createTime < b.createTime ? 1 : (a.createTime == b.createTime ? 0 : -1);
            }
        });
        return list;
    }

    private VideoDraftEntity readDraft(File file) {
        FileInputStream in = null;
        Parcel parcel = Parcel.obtain();
        try {
            in = new FileInputStream(file);
            // The buffer is sized from the file length, and the loop reads until it is full or the
            // stream ends; unmarshall then takes only the bytes actually read.
            byte[] data = new byte[(int) file.length()];
            int read = 0;
            while (read < data.length) {
                int n = in.read(data, read, data.length - read);
                if (n < 0) {
                    break;
                }
                read += n;
            }
            parcel.unmarshall(data, 0, read);
            // unmarshall leaves the position at the end of the data, so it is reset before
            // reading, or createFromParcel would start past the draft.
            parcel.setDataPosition(0);
            VideoDraftEntity entity = VideoDraftEntity.CREATOR.createFromParcel(parcel);
            // The path is set to where the file really is, so later saves and deletes of this
            // entity address this file.
            entity.path = file.getPath();
            return entity;
        } catch (Exception e) {
            return null;
        } finally {
            parcel.recycle();
            if (in != null) {
                try {
                    in.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    /** Deletes the draft file of that session, whichever user saved it. */
    public synchronized void deleteDraftBySessionId(String sessionId) {
        if (sessionId == null) {
            return;
        }
        File[] userDirs = new File(SvEditPaths.draftsDir).listFiles();
        if (userDirs == null) {
            return;
        }
        for (File dir : userDirs) {
            // Checks sessionId + ".draft" in every entry of draftsDir; entries that are not
            // directories give no file and are skipped.
            File draft = new File(dir, sessionId + SUFFIX);
            if (draft.isFile()) {
                draft.delete();
            }
        }
    }

    /** Deletes every saved draft file. */
    public synchronized void clearAllDraft() {
        File[] userDirs = new File(SvEditPaths.draftsDir).listFiles();
        if (userDirs == null) {
            return;
        }
        for (File dir : userDirs) {
            // Entries that are not directories list as null and are skipped; only the .draft files
            // go, the user directories stay.
            File[] files = dir.listFiles();
            if (files == null) {
                continue;
            }
            for (File file : files) {
                if (file.isFile() && file.getName().endsWith(SUFFIX)) {
                    file.delete();
                }
            }
        }
    }
}
