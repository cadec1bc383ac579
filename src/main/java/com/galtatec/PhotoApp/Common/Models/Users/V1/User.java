/*
 * Holds one user's profile, counters and profile-picture upload state, and converts it to and from
 * the flat UserJSON form that Gson serializes. Incoming JSON is parsed into UserJSON and turned
 * into a User by the constructor. toJSON and toJSONString go the other way through UserJSON's copy
 * constructor. Boolean flags travel as 1/0 integers in UserJSON and as booleans here.
 * uploadedProfilePic records a local upload, isProfilePicDirty reports it, and markNotDirty clears
 * it.
 */
package com.galtatec.PhotoApp.Common.Models.Users.V1;

import com.galtatec.Library.Utils.StringUtil;
import com.galtatec.PhotoApp.Common.StaticData;
import com.galtatec.PhotoApp.Features.Album.V1.Main.FeedItem;
import com.google.gson.Gson;

public class User implements FeedItem{

    /**
     * Both ids are final and set only in the constructor; they stay null when it is given a null
     * UserJSON.
     */
    public final String id;
    public final String user_id;
    protected String first_name;
    protected String last_name;
    protected int images;
    protected int videos;
    protected int notifications;
    protected String email;
    protected String status;
    protected String fb_id;
    protected String fb_email;
    protected String fb_relationship_status;
    protected boolean show_relationship_status;
    protected String relationship_status;
    protected String profile_pic_media_id;
    protected String profile_picture;
    protected boolean has_default_profile_pic;

    /**
     * Holds the profile_picture value as it was when a local upload was recorded; null when no
     * upload is pending.
     */
    protected String dirtyProfilePicMediaURL;
    protected String localProfilePicPath;

    public String getDirtyProfilePicMediaURL() {
        return dirtyProfilePicMediaURL;
    }

    /**
     * True only when a dirty URL is recorded and profile_picture is either empty or still equal to
     * it, ignoring case. Example: after uploadedProfilePic with profile_picture A, the dirty URL
     * is A and this returns true. With a different non-empty profile_picture B it would return
     * false.
     */
    public boolean isProfilePicDirty (){
        return (StringUtil.isGoodString(dirtyProfilePicMediaURL)
                && (!StringUtil.isGoodString(profile_picture)
                || dirtyProfilePicMediaURL.equalsIgnoreCase(profile_picture)));
    }

    /**
     * Records the local file path and snapshots the current profile_picture as the dirty URL, so
     * isProfilePicDirty becomes true only if that snapshot is non-empty.
     */
    public void uploadedProfilePic (String localPath){
        this.localProfilePicPath = localPath;
        this.dirtyProfilePicMediaURL = this.profile_picture;
    }

    public void markNotDirty (){
        this.localProfilePicPath = null;
        this.dirtyProfilePicMediaURL = null;
    }

    public String getLocalProfilePicPath() {
        return localProfilePicPath;
    }

    /**
     * Decrements the unread count but clamps it at zero, so extra calls on a count of 0 leave it
     * at 0.
     */
    public void readNotification (){
        this.notifications--;
        if (this.notifications < 0){
            this.notifications = 0;
        }
    }

    public void readAllNotifications() {
        this.notifications = 0;
    }

    /**
     * A null argument yields a user with null ids and strings, zero counters and false flags. The
     * integer flags map to true only when exactly 1, so 2 or -1 become false.
     */
    public User (UserJSON u){
        if (u == null){
            this.id = null;
            this.user_id = null;
        }
        else {
            this.id = u.id;
            this.user_id = u.user_id;
            this.first_name = u.first_name;
            this.last_name = u.last_name;
            this.images = u.images;
            this.videos = u.videos;
            this.notifications = u.notifications;
            this.email = u.email;
            this.status = u.status;
            this.fb_id = u.fb_id;
            this.fb_email = u.fb_email;
            this.fb_relationship_status = u.fb_relationship_status;
            this.show_relationship_status = (u.show_relationship_status == 1);
            this.relationship_status = u.relationship_status;
            this.profile_pic_media_id = u.profile_pic_media_id;
            this.profile_picture = u.profile_picture;
            this.has_default_profile_pic = (u.has_default_profile_pic == 1);
        }
    }

    /**
     * Joins the non-empty name parts with one space: "Ann" and "Lee" give "Ann Lee", only "Lee"
     * gives "Lee", and neither gives an empty string, never null.
     */
    public String getFullName (){
        StringBuilder fullName = new StringBuilder();
        if (StringUtil.isGoodString(this.first_name)){
            fullName.append(this.first_name);
            if (StringUtil.isGoodString(this.last_name)){
                fullName.append(" ").append(this.last_name);
            }
        }
        else if (StringUtil.isGoodString(this.last_name)){
            fullName.append(this.last_name);
        }
        return fullName.toString();
    }

    /**
     * Compares user_id, ignoring case, with the user returned by
     * StaticData.userData().getUser(null, null); returns false if that user or its user_id is
     * missing.
     */
    public boolean isCurrentUser (){
        User currentUser = StaticData.userData().getUser(null, null);
        return (currentUser != null && StringUtil.isGoodString(currentUser.user_id) && currentUser.user_id.equalsIgnoreCase(this.user_id));
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getFb_email() {
        return fb_email;
    }

    public String getFb_id() {
        return fb_id;
    }

    public String getFb_relationship_status() {
        return fb_relationship_status;
    }

    public String getFirst_name() {
        return first_name;
    }

    public void setFirst_name(String first_name) {
        this.first_name = first_name;
    }

    public boolean isHas_default_profile_pic() {
        return has_default_profile_pic;
    }

    public void setHas_default_profile_pic(boolean has_default_profile_pic) {
        this.has_default_profile_pic = has_default_profile_pic;
    }

    public int getImages() {
        return images;
    }

    public String getLast_name() {
        return last_name;
    }

    public void setLast_name(String last_name) {
        this.last_name = last_name;
    }

    public int getNotifications() {
        return notifications;
    }

    public String getProfile_pic_media_id() {
        return profile_pic_media_id;
    }

    public String getProfile_picture() {
        return profile_picture;
    }

    public String getRelationship_status() {
        return relationship_status;
    }

    public boolean isShow_relationship_status() {
        return show_relationship_status;
    }

    public String getStatus() {
        return status;
    }

    public int getVideos() {
        return videos;
    }

    @Override
    public String toString (){
        return "first name: ["+first_name+"] second name: ["+last_name+"] \n email: ["+email+"]";
    }

    /**
     * This is a pure data class that can be easily serialized into JSON
     */
    public static class UserJSON {

        /**
         * Field names are the JSON keys Gson reads and writes, so renaming one changes the
         * serialized format.
         */
        public String id;
        public String user_id;
        public String first_name;
        public String last_name;
        public int images;
        public int videos;
        public int notifications;
        public String email;
        public String status;
        public String fb_id;
        public String fb_email;
        public String fb_relationship_status;
        public int show_relationship_status;
        public String relationship_status;
        public String profile_pic_media_id;
        public String profile_picture;
        public int has_default_profile_pic;

        /**
         * Copies each persisted field from the model; a null model leaves every field at its
         * default. The upload-tracking fields have no counterpart here, so they are lost on a
         * round trip through JSON.
         */
        public UserJSON(User u) {

            if (u != null){
                this.id = u.id;
                this.user_id = u.user_id;
                this.first_name = u.getFirst_name();
                this.last_name = u.getLast_name();
                this.images = u.getImages();
                this.videos = u.getVideos();
                this.notifications = u.getNotifications();
                this.email = u.getEmail();
                this.status = u.getStatus();
                this.fb_id = u.getFb_id();
                this.fb_email = u.getFb_email();
                this.fb_relationship_status = u.getFb_relationship_status();
                this.show_relationship_status = u.isShow_relationship_status() ? 1 : 0;
                this.relationship_status = u.getRelationship_status();
                this.profile_pic_media_id = u.getProfile_pic_media_id();
                this.profile_picture = u.getProfile_picture();
                this.has_default_profile_pic = u.isHas_default_profile_pic() ? 1 : 0;
            }

        }

        public UserJSON (){}

        public User toModel(){
            return new User(this);
        }

    }

    public UserJSON toJSON (){
        return new UserJSON(this);
    }

    public String toJSONString (){
        // Serializes through UserJSON, so keys follow its snake_case field names and flags appear
        // as 1 or 0.
        return new Gson().toJson(toJSON());
    }

    /**
     * Returns null instead of throwing when parsing fails. A parse that yields no object makes
     * toModel throw, and that exception is swallowed the same way.
     */
    public static User fromJSONString (String json){
        User user = null;
        try {
            user = new Gson().fromJson(json, UserJSON.class).toModel();
        }
        catch (Exception e){
            //ignore
        }
        return user;
    }

}
