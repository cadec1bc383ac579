/*
 * Keeps three structures in step. mediaShort holds the list order and owners, media maps each id
 * to its Media object, and profiles maps user ids to Profile. getMediaPageToLoad chooses what to
 * fetch next, update(List) fills in the fetched media, and mediaNotFound drops ids the server
 * lacks. update(MediaList) merges in a refreshed id list. toJSONString and the MediaListJSON
 * constructor round-trip the state. All public methods other than the constructors are
 * synchronized on the instance.
 */
package com.galtatec.PhotoApp.Common.Models.Media.V1;

import com.galtatec.Library.Utils.StringUtil;
import com.galtatec.PhotoApp.Common.IO.Network.Media.MediaIDsServerCall;
import com.galtatec.PhotoApp.Common.Models.Profile.V1.Profile;
import com.galtatec.PhotoApp.Common.Models.Users.V1.User;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * An album's ordered media ids with their owners, the media loaded so far and the profiles of the
 * people in them. Media not yet loaded are placeholders made from their id.
 */
public class MediaList
{
    /**
     * The form toJSONString writes. loaded holds only media that were loaded, so reading it back
     * restores those and leaves the rest as placeholders.
     */
    public static class MediaListJSON
    {
        public List<MediaShort.MediaShortJSON> media;
        public List<Profile.ProfileJSON> users;
        public List<Media.MediaJSON> loaded;
    }

    /**
     * Order here is album order. A duplicate id appears twice in this list but only once in media,
     * because put replaces the earlier entry.
     */
    protected final List<MediaShort> mediaShort = new ArrayList<>();
    protected final Map<String, Media> media = new HashMap<>();
    protected final Map<String, Profile> profiles = new HashMap<>();

    public MediaList()
    {
    }

    /**
     * Built from the id listing alone, so every media starts as an unloaded placeholder.
     */
    public MediaList(MediaIDsServerCall.MediaIDsJSONResponse json)
    {
        if(json != null)
        {
            addIds(json.media);
            addProfileJSONs(json.users);
        }
    }

    public MediaList(MediaListJSON json)
    {
        if(json != null)
        {
            addIds(json.media);
            addProfileJSONs(json.users);
            // loaded is applied after addIds, because update only fills media whose ids are
            // already present.
            if(json.loaded != null)
            {
                update(json.loaded);
            }
        }
    }

    protected void addIds(List<MediaShort.MediaShortJSON> ids)
    {
        if(ids != null)
        {
            for(MediaShort.MediaShortJSON id : ids)
            {
                // Entries without a good id are skipped, so every mediaShort entry has a matching
                // media key.
                if(id != null && StringUtil.isGoodString(id.id))
                {
                    mediaShort.add(new MediaShort(id));
                    media.put(id.id, new Media(id.id));
                }
            }
        }
    }

    protected void addProfileJSONs(List<Profile.ProfileJSON> users)
    {
        if(users != null)
        {
            for(Profile.ProfileJSON user : users)
            {
                if(user != null && StringUtil.isGoodString(user.user_id))
                {
                    profiles.put(user.user_id, new Profile(user));
                }
            }
        }
    }

    public synchronized String toJSONString()
    {
        MediaListJSON json = new MediaListJSON();
        json.media = new ArrayList<>();
        json.users = new ArrayList<>();
        json.loaded = new ArrayList<>();
        // Iterating mediaShort rather than the map keeps json.loaded in list order and skips
        // unloaded placeholders.
        for(MediaShort ms : mediaShort)
        {
            json.media.add(new MediaShort.MediaShortJSON(ms));
            Media m = media.get(ms.getId());
            if(m != null && m.isLoaded())
            {
                json.loaded.add(m.toJSON());
            }
        }
        // Profiles are written in HashMap order, not list order.
        for(Profile p : profiles.values())
        {
            json.users.add(new Profile.ProfileJSON(p));
        }
        return new Gson().toJson(json);
    }

    /**
     * Fills in the media of this list that the server sent; ids not in this list are ignored.
     */
    public synchronized void update(List<Media.MediaJSON> loaded)
    {
        // loaded must not be null. Null entries and ids not in this list are skipped.
        for(Media.MediaJSON json : loaded)
        {
            Media m = json != null ? media.get(json.id) : null;
            if(m != null)
            {
                m.update(json);
            }
        }
    }

    /**
     * Takes the refreshed ids and owners, keeping the media already loaded for ids still present;
     * those are marked to be loaded again, for their new loves and comments.
     */
    public synchronized void update(MediaList refreshed)
    {
        if(refreshed == null)
        {
            return;
        }
        // The map is copied before clearing so Media objects from before can be carried over. For
        // example, with old ids a (loaded) and b, and refreshed ids a and c: a keeps its object,
        // now marked for update; c takes refreshed's placeholder; and b is gone.
        Map<String, Media> old = new HashMap<>(media);
        mediaShort.clear();
        media.clear();
        mediaShort.addAll(refreshed.mediaShort);
        for(MediaShort ms : mediaShort)
        {
            Media m = old.get(ms.getId());
            if(m != null)
            {
                m.markNeedsUpdate();
            }
            media.put(ms.getId(), m != null ? m : refreshed.media.get(ms.getId()));
        }
        // Profiles are merged rather than replaced. Users missing from refreshed stay, and users
        // present in both take refreshed's Profile.
        profiles.putAll(refreshed.profiles);
    }

    /**
     * The next pageSize media in list order that are not loaded or need an update, only those of
     * profileId when it is given.
     */
    public synchronized List<Media> getMediaPageToLoad(int pageSize, String profileId)
    {
        List<Media> toReturn = new ArrayList<>();
        for(MediaShort ms : mediaShort)
        {
            // Checked before each entry, so a pageSize of 0 or less returns an empty list.
            if(toReturn.size() >= pageSize)
            {
                break;
            }
            Media m = media.get(ms.getId());
            // Media marked by update(MediaList) are picked again alongside unloaded ones.
            if(isOf(ms, profileId) && m != null && (!m.isLoaded() || m.needsUpdate()))
            {
                toReturn.add(m);
            }
        }
        return toReturn;
    }

    protected boolean isOf(MediaShort ms, String profileId)
    {
        // A null profileId matches every entry; otherwise owner ids are compared ignoring case.
        return profileId == null || profileId.equalsIgnoreCase(ms.getUser_id());
    }

    public synchronized void mediaNotFound(List<Media> notFound)
    {
        for(Media m : notFound)
        {
            removeMedia(m);
        }
    }

    public synchronized void removeMedia(Media toRemove)
    {
        if(toRemove == null)
        {
            return;
        }
        media.remove(toRemove.getId());
        // Walks backwards so that removing an entry does not shift entries not yet checked. Every
        // entry matching ignoring case is removed, duplicates included.
        for(int i = mediaShort.size() - 1; i >= 0; i--)
        {
            if(mediaShort.get(i).getId().equalsIgnoreCase(toRemove.getId()))
            {
                mediaShort.remove(i);
            }
        }
    }

    /**
     * userIds must not be null. Ids that fail isGoodString are never reported.
     */
    public synchronized List<String> missingProfiles(Set<String> userIds)
    {
        List<String> toReturn = new ArrayList<>();
        for(String userId : userIds)
        {
            if(StringUtil.isGoodString(userId) && !profiles.containsKey(userId))
            {
                toReturn.add(userId);
            }
        }
        return toReturn;
    }

    public synchronized void addProfiles(List<Profile> toAdd)
    {
        for(Profile p : toAdd)
        {
            if(p != null && StringUtil.isGoodString(p.getUser_id()))
            {
                profiles.put(p.getUser_id(), p);
            }
        }
    }

    public synchronized Profile getProfile(String userId)
    {
        return userId != null ? profiles.get(userId) : null;
    }

    /**
     * True when the user has a profile here, which is then brought up to date.
     */
    public synchronized boolean updateProfile(User user)
    {
        Profile p = user != null ? getProfile(user.user_id) : null;
        if(p != null)
        {
            p.update(user);
        }
        return p != null;
    }

    public synchronized List<Media> getLoadedMedia()
    {
        return getLoadedMediaForUser(null);
    }

    public synchronized List<Media> getLoadedMediaForUser(String userId)
    {
        List<Media> toReturn = new ArrayList<>();
        for(MediaShort ms : mediaShort)
        {
            Media m = media.get(ms.getId());
            if(isOf(ms, userId) && m != null && m.isLoaded())
            {
                toReturn.add(m);
            }
        }
        return toReturn;
    }

    public synchronized boolean isAllMediaLoaded(String profileId)
    {
        // Asks for a page of one. An empty page means no entry for that profile is unloaded or
        // marked for update.
        return getMediaPageToLoad(1, profileId).isEmpty();
    }

    /**
     * Counts list entries whatever their load state.
     */
    public synchronized int mediaCount(String profileId)
    {
        int count = 0;
        for(MediaShort ms : mediaShort)
        {
            if(isOf(ms, profileId))
            {
                count++;
            }
        }
        return count;
    }

    public synchronized List<MediaShort> getMediaShort()
    {
        // Returns a copy, so callers can iterate it without holding the lock.
        return new ArrayList<>(mediaShort);
    }
}
