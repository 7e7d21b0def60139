/*
 * Reads storage volumes through reflection: getVolumeList on the system StorageManager yields an
 * array of volume objects. getPath, isRemovable and getDescription are looked up once on the first
 * element's class and then invoked on every element. Each usable path is matched against the
 * caller's StorageDirectory entries before a new one is appended, so repeated scans into the same
 * list do not re-add matching entries. The caller's list is the only state this code changes, and
 * it is modified in place.
 */
package jp.solretia.common;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.storage.StorageManager;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import jp.solretia.common.codec.GrowableArray;

// StorageManager#getVolumeList と、その要素のgetPath, isRemovable, getDescriptionメソッドを
// リフレクションで呼び出し、見つかったボリュームをリストに追加する。
@TargetApi(14)
class StorageVolumeScanner {
    /**
     * Adds each volume with a non-empty path to volumeList, skipping any whose File is already
     * listed. Reflection failures leave the list unchanged or partly filled instead of throwing.
     * volumeList must hold only StorageDirectory objects, or the cast below throws.
     */
    void scanVolumes(Context context, GrowableArray volumeList) {
        // A null StorageManager skips every later step and leaves the list untouched.
        StorageManager sm = (StorageManager)context.getSystemService(Context.STORAGE_SERVICE);
        Method getVolumesList = null;
        Method storageVolume_getPath = null, storageVolume_isRemovable = null, storageVolume_getDescription = null;

        try {
            // getDeclaredMethod finds the method whatever its access, but nothing here calls
            // setAccessible, so a non-public one fails at invoke with IllegalAccessException,
            // which is swallowed.
            getVolumesList = StorageManager.class.getDeclaredMethod("getVolumeList");
        }
        catch (final NoSuchMethodException e) {}
        catch (final SecurityException e) {}

        Object[] ar = null;
        if (sm!=null && getVolumesList!=null) {
            try {
                ar = (Object[])getVolumesList.invoke(sm);
            }
            catch (final InvocationTargetException e) {
                Throwable t = e.getTargetException();
                // Unchecked exceptions thrown by getVolumeList itself, other than
                // ClassCastException and SecurityException, propagate to the caller; checked
                // exceptions and Errors are dropped and leave ar null.
                if (t instanceof RuntimeException && !(t instanceof ClassCastException) && !(t instanceof SecurityException)) {
                    throw (RuntimeException)t;
                }
            }
            catch (final ClassCastException e) {}
            catch (final IllegalAccessException e) {}
            catch (final SecurityException e) {}
            catch (final Error e) {}
        }

        // 一つ目の要素のクラスのメソッドを使う。
        if (ar!=null && ar.length>0 && ar[0]!=null) {
            // These Method objects come from the first element's class and are reused for all
            // elements, so every element must be an instance of that class for invoke to accept
            // it.
            Object v = ar[0];
            try {
                storageVolume_getPath = v.getClass().getDeclaredMethod("getPath");
                // A getPath that does not return String counts as missing, which skips the whole
                // loop below because no path can be read.
                storageVolume_getPath = (storageVolume_getPath.getReturnType().equals(String.class)? storageVolume_getPath: null);
            }
            catch (final NoSuchMethodException e) {}
            catch (final SecurityException e) {}

            try {
                storageVolume_getDescription = v.getClass().getDeclaredMethod("getDescription");
                storageVolume_getDescription = (storageVolume_getDescription.getReturnType().equals(String.class)? storageVolume_getDescription: null);
            }
            catch (final NoSuchMethodException e) {}
            catch (final SecurityException e) {}

            try {
                storageVolume_isRemovable = v.getClass().getDeclaredMethod("isRemovable");
                // Boolean.TYPE is primitive boolean; invoke boxes the result, which is unboxed
                // below, and if the method is missing every volume is added as not removable.
                storageVolume_isRemovable = (storageVolume_isRemovable.getReturnType().equals(Boolean.TYPE)? storageVolume_isRemovable: null);
            }
            catch (final NoSuchMethodException e) {}
            catch (final SecurityException e) {}
        }

        if (ar!=null && storageVolume_getPath!=null) {
            for (Object v : ar) {
                if (v==null) continue;
                String path = null, label = null;
                boolean removable = false;

                try {
                    path = (String)storageVolume_getPath.invoke(v);
                }
                catch (final InvocationTargetException e) {
                    Throwable t = e.getTargetException();
                    if (t instanceof RuntimeException && !(t instanceof ClassCastException) && !(t instanceof SecurityException)) {
                        throw (RuntimeException)t;
                    }
                }
                catch (final ClassCastException e) {}
                catch (final IllegalAccessException e) {}
                catch (final SecurityException e) {}
                catch (final Error e) {}

                // Volumes whose path is null or empty, for example because getPath threw and the
                // exception was swallowed, are skipped.
                if (path==null || path.equals("")) continue;
                File fl = new File(path);

                // isRemovableが失敗した場合、getDescriptionは呼ばない。
                try {
                    if (storageVolume_isRemovable!=null) {
                        removable = (Boolean)storageVolume_isRemovable.invoke(v);
                    }
                    label = (storageVolume_getDescription!=null? (String)storageVolume_getDescription.invoke(v): null);
                }
                catch (final InvocationTargetException e) {
                    Throwable t = e.getTargetException();
                    if (t instanceof RuntimeException && !(t instanceof ClassCastException) && !(t instanceof SecurityException)) {
                        throw (RuntimeException)t;
                    }
                }
                catch (final ClassCastException e) {}
                catch (final IllegalAccessException e) {}
                catch (final SecurityException e) {}
                catch (final Error e) {}

                if (fl!=null) {
                    // An absent description is stored as an empty label, never as null.
                    if (label==null) label = "";
                    boolean newCandidateStorage = true;
                    // Linear scan in which StorageDirectory.equals is given the File; on a match
                    // the entry keeps its removable flag and takes this label only if its own was
                    // empty, so a later volume can supply a missing description.
                    for (int i = 0; i<volumeList.size(); i++) {
                        StorageDirectory vo = (StorageDirectory)volumeList.get(i);
                        if (vo.equals(fl)) {
                            if (vo.label.equals("") && !label.equals("")) {
                                vo.label = label;
                            }
                            newCandidateStorage = false;
                            break;
                        }
                    }

                    if (newCandidateStorage) {
                        volumeList.add(new StorageDirectory(fl, label, removable));
                    }
                }
            }
        }
    }
}
