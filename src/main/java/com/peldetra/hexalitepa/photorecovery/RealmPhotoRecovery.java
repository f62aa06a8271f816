/*
 * Recreates a missing photo file from image bytes stored in the default Realm. It looks up a
 * Picture whose id equals the given key, and if nothing exists at the Picture's path but stored
 * bytes do, it writes those bytes to that path.
 */
package com.peldetra.hexalitepa.photorecovery;

import android.util.Log;

import com.peldetra.hexalitepa.entity.upload.Picture;

import io.realm.Realm;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class RealmPhotoRecovery implements PhotoRecoveryHandler {
    private final String TAG = "RealmPhotoRecovery";

    @Override
    public void recoverPhoto(String photoPath) {

        // The finally block commits the transaction and closes this instance on every path,
        // including when an exception is caught.
        Realm realm = Realm.getDefaultInstance();
        realm.beginTransaction();
        try {

            Picture picture=realm.where(Picture.class)
                    .equalTo("id",photoPath)
                    .findFirst();

            if(picture!=null) {
                File photo=new File(picture.getPath());
                // Nothing is written when the file is already present or no bytes are stored, so
                // an existing file is never overwritten.
                if ((!photo.exists()) && (picture.getImage() != null)) {

                    // restore the stored image bytes to the missing file
                    File parent = photo.getParentFile();
                    if (parent != null && !parent.exists()) {
                        parent.mkdirs();
                    }
                    // With append false, the stream truncates and replaces any existing file. On a
                    // write failure the partial file is deleted, so a truncated photo does not
                    // pass a later exists() check.
                    try(FileOutputStream fos =new FileOutputStream(picture.getPath(),false)){
                        fos.write(picture.getImage());
                        fos.flush();
                    }catch (IOException e){
                        Log.e(TAG,"closing file: " +picture.getPath() ,e);
                        if (photo.exists() && !photo.delete()) {
                            Log.e(TAG, "could not remove incomplete file: " + picture.getPath());
                        }
                    }

                }
            }

        }catch(Exception e){
            Log.e(TAG, "closing file: "+ e);
        } finally {
            realm.commitTransaction();
            realm.close();
        }
    }
}
