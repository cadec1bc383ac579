/*
 * Lays out the app's storage directories and reads and writes its string files in encrypted form.
 * The constructor fixes a private users directory under the app's files directory, plus public
 * picture and movie folders, and creates each of them. init compares the saved crypto config with
 * the current one. When they differ, it decrypts the config file and every file under the users
 * directory with the key taken from the old config and re-encrypts them with the current one; when
 * no key is found or any step throws, it deletes the users directory instead. The write methods
 * remove the target file first and store EncryptionHelper.encrypt output. The read methods return
 * decrypted text, or null when the file is absent, holds a non-string object or fails to decrypt.
 * Each read or write method acts only on the SaveFile values of its own scope and ignores the
 * rest.
 */
package com.galtatec.PhotoApp.Common.IO.File;

import android.content.Context;
import android.os.Environment;

import com.galtatec.Library.Debug.Log;
import com.galtatec.Library.File.FileUtil;
import com.galtatec.Library.Utils.StringUtil;

import java.io.File;
import java.util.Locale;

public class Directories {

    /**
     * The app's internal files directory. deleteFiles removes only paths that lie inside it.
     */
    public final File PRIVATE_INTERNAL_DIRECTORY;

    public final File PHOTO_CAPTURE_DIRECTORY;
    public final File VIDEO_CAPTURE_DIRECTORY;
    /**
     * Root for all encrypted per-user and global save files.
     */
    public final File USERS_DIRECTORY;

    public Directories(Context context) {
        PRIVATE_INTERNAL_DIRECTORY = context.getFilesDir();

        // USER_DIR_PATH is declared further down but is already set here, because instance field
        // initializers run before the constructor body.
        USERS_DIRECTORY = new File(PRIVATE_INTERNAL_DIRECTORY, USER_DIR_PATH);
        USERS_DIRECTORY.mkdirs();

        // Capture folders sit in shared public storage, apart from the encrypted files under the
        // users directory.
        PHOTO_CAPTURE_DIRECTORY = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES) + "/PhotoApp/");
        PHOTO_CAPTURE_DIRECTORY.mkdirs();

        VIDEO_CAPTURE_DIRECTORY = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES) + "/PhotoApp/");
        VIDEO_CAPTURE_DIRECTORY.mkdirs();
    }

    /**
     * Only builds the path under users/<user_id>/events/<event_id>/; no directory or file is
     * created.
     */
    public File tempCoverPhoto(String user_id, String event_id) {
        return new File(USERS_DIRECTORY.getAbsolutePath() + File.separator + user_id + File.separator + USER_EVENTS_DIR_PATH + File.separator + event_id + File.separator + "cropped_album_cover.jpg");
    }

    //region Encryption

    private boolean canSave = true;

    /**
     * Brings stored data in line with the current encryption. It either does nothing, re-encrypts
     * everything, or wipes the users directory and clears canSave.
     */
    public void init() {
        Log.v("Photo.Debug.Crypto", "Directories init");

        try {
            // Computed first, because both the bad-config and missing-config branches write this
            // current config string.
            String toSave = com.galtatec.PhotoApp.Common.Helpers.EncryptionHelper.currentConfigString();

            File configFile = new File(PRIVATE_INTERNAL_DIRECTORY, SaveFile.CONFIG.path);
            if (configFile.exists()) {
                Log.v("Photo.Debug.Crypto", "Directories init configFile exists");
                Object config = FileUtil.readFromDisk(configFile);
                if (config != null && config instanceof String) {
                    Log.v("Photo.Debug.Crypto", "Directories init configFile exists good file");
                    String configString = (String) config;
                    // The config matches the current crypto, so existing files are already
                    // readable and nothing changes.
                    if (com.galtatec.PhotoApp.Common.Helpers.EncryptionHelper.isCryptoCurrent(configString)) {
                        //do nothing
                    } else {
                        Log.v("Photo.Debug.Crypto", "Directories init configFile exists old crypto");
                        //you can decrypt with the old key but not with the new key
                        String oldKey = com.galtatec.PhotoApp.Common.Helpers.EncryptionHelper.getKeyForConfig(configString);
                        // With the old key, each file is decrypted and then encrypted again with
                        // the current key. The config file is done first, then every file below
                        // the users directory. If any file throws, the catch below deletes the
                        // users directory.
                        if (StringUtil.isGoodString(oldKey)) {
                            Log.v("Photo.Debug.Crypto", "Directories init configFile exists old crypto, old key good");
                            reEncryptFile(configFile, oldKey);
                            if (USERS_DIRECTORY.exists()) {
                                reEncrypt(USERS_DIRECTORY, oldKey);
                            }

                            Log.v("Photo.Debug.Crypto", "Directories init configFile exists old crypto, finished reEncrpyt");
                        } else {
                            // Without a usable old key the saved data cannot be decrypted, so it
                            // is deleted and saving is disabled. The config file is left
                            // unchanged.
                            if (USERS_DIRECTORY.exists()) {
                                deleteFiles(USERS_DIRECTORY);
                            }
                            canSave = false;
                        }
                    }
                } else {
                    // A config that is not a String is overwritten with the current config. User
                    // data of unknown encryption is then deleted.
                    Log.v("Photo.Debug.Crypto", "Directories init configFile exists, bad file");
                    FileUtil.writeToDisk(configFile, toSave);
                    if (USERS_DIRECTORY.exists()) {
                        deleteFiles(USERS_DIRECTORY);
                    }
                }
            } else {
                Log.v("Photo.Debug.Crypto", "Directories init configFile does not exist");
                // The files directory is created before the first config write.
                PRIVATE_INTERNAL_DIRECTORY.mkdirs();
                FileUtil.writeToDisk(configFile, toSave);
            }
        } catch (Exception exception) {
            // Any failure, including one partway through re-encryption, discards all user data and
            // disables saving.
            Log.v("Photo.Debug.Crypto", "Directories init exception, can't save");
            if (USERS_DIRECTORY.exists()) {
                Log.v("Photo.Debug.Crypto", "Directories init exception deleting directories");
                deleteFiles(USERS_DIRECTORY);
            }
            canSave = false;
            Log.printStackTrace(exception);
        }
    }

    /**
     * Deletes depth-first, because File.delete removes a directory only once it is empty. An entry
     * is deleted only if its lower-cased absolute path contains the lower-cased private directory
     * path. For a root outside that directory, nothing at all is deleted.
     */
    public void deleteFiles(File root) {
        File[] files = root.listFiles();
        for (File file : files) {
            if (file.isDirectory()) {
                deleteFiles(file);

                Log.v("Photo.Debug.Upload", "Directories deleteFiles checking directory: " + file.getAbsolutePath().toLowerCase(Locale.US));
                Log.v("Photo.Debug.Upload", "Directories deleteFiles checking PRIVATE_INTERNAL_DIRECTORY: " + PRIVATE_INTERNAL_DIRECTORY.getAbsolutePath().toLowerCase(Locale.US));

                if (file.getAbsolutePath().toLowerCase(Locale.US).contains(PRIVATE_INTERNAL_DIRECTORY.getAbsolutePath().toLowerCase(Locale.US))) {
                    Log.v("Photo.Debug.Upload", "Directories deleteFiles removing directory: " + file.getName());
                    file.delete();
                }
            } else {
                if (file.exists()) {
                    if (file.getAbsolutePath().toLowerCase(Locale.US).contains(PRIVATE_INTERNAL_DIRECTORY.getAbsolutePath().toLowerCase(Locale.US))) {
                        Log.v("Photo.Debug.Upload", "Directories deleteFiles removing file: " + file.getName());
                        file.delete();
                    }
                }
            }
        }

        // The root itself is removed last, after its children, under the same containment check.
        Log.v("Photo.Debug.Upload", "Directories deleteFiles checking directory: " + root.getAbsolutePath().toLowerCase(Locale.US));
        Log.v("Photo.Debug.Upload", "Directories deleteFiles checking PRIVATE_INTERNAL_DIRECTORY: " + PRIVATE_INTERNAL_DIRECTORY.getAbsolutePath().toLowerCase(Locale.US));

        if (root.getAbsolutePath().toLowerCase(Locale.US).contains(PRIVATE_INTERNAL_DIRECTORY.getAbsolutePath().toLowerCase(Locale.US))) {
            Log.v("Photo.Debug.Upload", "Directories deleteFiles removing directory: " + root.getName());
            root.delete();
        }
    }

    /**
     * Walks the tree recursively and rewrites files only; directories are just traversed.
     * Exceptions propagate to init, which then deletes the users directory.
     */
    private void reEncrypt(File directory, String oldKey) throws Exception {
        File[] files = directory.listFiles();
        for (File file : files) {
            if (file.isDirectory()) {
                reEncrypt(file, oldKey);
            } else {
                if (file.exists()) {
                    reEncryptFile(file, oldKey);
                }
            }
        }
    }

    /**
     * Non-string contents are left as they are. The file is rewritten only after both decrypt and
     * encrypt succeed, so a failure leaves the old bytes in place.
     */
    private void reEncryptFile(File file, String oldKey) throws Exception {
        Object savedObject = FileUtil.readFromDisk(file);
        if (savedObject != null && savedObject instanceof String) {
            String toEncryptAgain = (String) savedObject;
            String oldDecrypted = com.galtatec.PhotoApp.Common.Helpers.EncryptionHelper.decrypt(toEncryptAgain, oldKey);
            String reEncrypted = com.galtatec.PhotoApp.Common.Helpers.EncryptionHelper.encrypt(oldDecrypted);
            FileUtil.writeToDisk(file, reEncrypted);
            Log.v("Photo.Debug.Crypto", "reEncryptFile: " + file.getAbsolutePath());
        }

    }

    //endregion






    //region Save Files

    public enum SaveFile {
        /**
         * Each path is a file name relative to its scope. CONFIG sits in the private directory,
         * SUGGESTED_EVENT_TYPES in the users directory, USER values in users/<user_id>/, and EVENT
         * values in users/<user_id>/events/<event_id>/.
         */
        CONFIG("config"),

        USER("user"),
        USER_SETTINGS("user_settings"),
        USER_EVENTS("user_events"),
        USER_NOTIFICATIONS("user_notifications"),
        USER_NOTIFICATION_SETTINGS("user_notification_settings"),

        EVENT_INFO("event"),
        EVENT_MEDIA("media"),
        EVENT_GUESTS("guest"),

        EVENT_UPLOAD("upload"),

        SUGGESTED_EVENT_TYPES("event_types");


        /**
         * File name used as the last element of the path built for this value.
         */
        final String path;

        SaveFile(String path) {
            this.path = path;
        }
    }



    /**
     * Accepts only SUGGESTED_EVENT_TYPES. The old file is deleted first, so an empty or null
     * string leaves no file, and a later read returns null.
     */
    public void writeGlobalFile(SaveFile save, String stringToSave) throws Exception {
        if (save != null) {
            switch (save) {
                case SUGGESTED_EVENT_TYPES:
                    File toWrite = new File(USERS_DIRECTORY, save.path);
                    if (toWrite.exists()) {
                        toWrite.delete();
                    }
                    if (StringUtil.isGoodString(stringToSave)) {
                        String toWriteString = com.galtatec.PhotoApp.Common.Helpers.EncryptionHelper.encrypt(stringToSave);
                        FileUtil.writeToDisk(toWrite, toWriteString);
                    }
                    break;
            }
        }
    }

    /**
     * Decryption errors are swallowed and give null. Errors from reading the disk propagate to the
     * caller.
     */
    public String readGlobalFile(SaveFile which) throws Exception {
        String successful = null;
        if (which != null) {
            switch (which) {
                case SUGGESTED_EVENT_TYPES:
                    File toRead = new File(USERS_DIRECTORY, which.path);
                    if (toRead.exists()) {
                        Object savedObject = FileUtil.readFromDisk(toRead);
                        if (savedObject != null && savedObject instanceof String) {
                            try {
                                successful = com.galtatec.PhotoApp.Common.Helpers.EncryptionHelper.decrypt((String) savedObject);
                            } catch (Exception ignore) {}
                        }
                    }
                    break;
            }
        }
        return successful;
    }





    /**
     * Does nothing unless user_id passes areGoodStrings and the value is one of the five USER
     * types. The user's directory is created on demand before the write.
     */
    public void writeUserFile(SaveFile save, String stringToSave, String user_id) throws Exception {
        if (StringUtil.areGoodStrings(user_id) && save != null) {
            switch (save) {
                case USER:
                case USER_SETTINGS:
                case USER_EVENTS:
                case USER_NOTIFICATIONS:
                case USER_NOTIFICATION_SETTINGS:
                    File userDirectory = new File(USERS_DIRECTORY, user_id + File.separator);
                    userDirectory.mkdirs();
                    File toWrite = new File(userDirectory, save.path);
                    if (toWrite.exists()) {
                        toWrite.delete();
                    }
                    if (StringUtil.isGoodString(stringToSave)) {
                        String toWriteString = com.galtatec.PhotoApp.Common.Helpers.EncryptionHelper.encrypt(stringToSave);
                        FileUtil.writeToDisk(toWrite, toWriteString);
                    }
                    break;
            }
        }
    }

    /**
     * Needs both ids. For example, user "u1", event "e9" and EVENT_INFO write
     * USERS_DIRECTORY/u1/events/e9/event, with the directories created as needed.
     */
    public void writeEventFile(SaveFile save, String stringToSave, String user_id, String event_id) throws Exception {
        if (StringUtil.areGoodStrings(user_id, event_id) && save != null) {
            switch (save) {
                case EVENT_INFO:
                case EVENT_MEDIA:
                case EVENT_GUESTS:
                    File userDirectory = new File(USERS_DIRECTORY, user_id + File.separator + USER_EVENTS_DIR_PATH + event_id + File.separator);
                    userDirectory.mkdirs();
                    File toWrite = new File(userDirectory, save.path);
                    if (toWrite.exists()) {
                        toWrite.delete();
                    }
                    if (StringUtil.isGoodString(stringToSave)) {
                        String toWriteString = com.galtatec.PhotoApp.Common.Helpers.EncryptionHelper.encrypt(stringToSave);
                        FileUtil.writeToDisk(toWrite, toWriteString);
                    }
                    break;
            }
        }
    }





    /**
     * Reads the same USER-scoped values that writeUserFile saves.
     */
    public String readUserFile(SaveFile which, String user_id) throws Exception {
        String successful = null;
        // Returns null for a bad user_id, a non-USER value, a missing file, non-string contents or
        // a failed decryption.
        if (which != null && StringUtil.isGoodString(user_id)) {
            switch (which) {
                case USER:
                case USER_SETTINGS:
                case USER_EVENTS:
                case USER_NOTIFICATIONS:
                case USER_NOTIFICATION_SETTINGS:
                    File toRead = new File(new File(USERS_DIRECTORY, user_id + File.separator), which.path);
                    if (toRead.exists()) {
                        Object savedObject = FileUtil.readFromDisk(toRead);
                        if (savedObject != null && savedObject instanceof String) {
                            try {
                                successful = com.galtatec.PhotoApp.Common.Helpers.EncryptionHelper.decrypt((String) savedObject);
                            } catch (Exception ignore) {}
                        }
                    }
                    break;
            }
        }
        return successful;
    }

    /**
     * Builds the same users/<user_id>/events/<event_id>/ path as writeEventFile, so it reads what
     * that method wrote for the three EVENT values.
     */
    public String readEventFile(SaveFile which, String user_id, String event_id) throws Exception {
        String successful = null;
        if (which != null && StringUtil.areGoodStrings(user_id, event_id)) {
            switch (which) {
                case EVENT_INFO:
                case EVENT_MEDIA:
                case EVENT_GUESTS:
                    File toRead = new File(new File(USERS_DIRECTORY, user_id + File.separator + USER_EVENTS_DIR_PATH + event_id + File.separator), which.path);
                    if (toRead.exists()) {
                        Object savedObject = FileUtil.readFromDisk(toRead);
                        if (savedObject != null && savedObject instanceof String) {
                            try {
                                successful = com.galtatec.PhotoApp.Common.Helpers.EncryptionHelper.decrypt((String) savedObject);
                            } catch (Exception ignore) {}
                        }
                    }
                    break;
            }
        }
        return successful;
    }

    //endregion









    //region Paths

    public final String USER_DIR_PATH = "users" + File.separator;
    /**
     * Ends with a separator, so callers append event_id straight after it.
     */
    public final String USER_EVENTS_DIR_PATH = "events" + File.separator;
    public final String EVENT_UPLOAD_DIR_PATH = "upload" + File.separator;

    /**
     * Only builds the path; each distinct timeMillis names a separate upload session directory
     * under the event's upload folder.
     */
    public File uploadSessionDir(String user_id, String event_id, long timeMillis) {
        return new File(USERS_DIRECTORY, user_id + File.separator + USER_EVENTS_DIR_PATH + File.separator + event_id + File.separator + EVENT_UPLOAD_DIR_PATH + File.separator + timeMillis + File.separator);
    }

    //endregion


}
