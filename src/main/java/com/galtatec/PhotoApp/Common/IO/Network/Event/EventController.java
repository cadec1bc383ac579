/*
 * Static entry points for every event request: each method builds the matching ServerCall
 * subclass, hands it to JSONFactoryV2.makeCall, then reports it to an optional EventListener
 * tagged with a Call value, and also returns it. Exceptions from makeCall are logged and
 * swallowed, so callers learn the outcome only by inspecting the returned call, whose parsed
 * getters return null or false when nothing was parsed. The listener is invoked from a finally
 * block before the method returns, on whatever thread called the method.
 */
package com.galtatec.PhotoApp.Common.IO.Network.Event;

import com.galtatec.Library.Debug.Log;
import com.galtatec.PhotoApp.Common.IO.Network.JSONFactoryV2;
import com.galtatec.PhotoApp.Common.IO.Network.ServerCall;

import java.io.File;

public class EventController
{
  /**
   * Tags handed to the listener so one callback can tell operations apart; testEvent and
   * testEventKey both report TEST_CODE, so they are told apart by the serverCall's class, and
   * updateLocation and clearLocation both report UPDATE_LOCATION.
   */
  public enum Call
  {
    GET,
    TEST_CODE,
    SUGGESTED_TYPES,
    CREATE,
    UPDATE,
    UPDATE_COVER,
    UPDATE_LOCATION,
    UPDATE_ACCESS_CODE,
    UPDATE_SETTINGS,
    ACCESS_CODE_SUGGESTIONS,
    FORGOT_ACCESS_CODE
  }

  public
  interface EventListener
  {
    /**
     * Receives the finished call even when makeCall threw, so implementations check the call's own
     * state rather than assume success.
     */
    void onServerCall(Call call, ServerCall serverCall);
  }

  /**
   * Fetches an event by id. Every method repeats this pattern: the call object is created first,
   * so it exists for the listener and the return value even if makeCall fails.
   */
  public static EventGetServerCall getEvent(String event_id, EventListener listener)
  {
    EventGetServerCall toReturn = new EventGetServerCall(event_id);

    try
    {
      JSONFactoryV2.makeCall(toReturn);
    }
    catch (Exception e)
    {
      Log.printStackTrace(e);
    }
    finally
    {
      // Running the listener in finally makes it fire on success and on a caught exception alike;
      // an exception thrown by the listener itself is not caught and propagates to the caller.
      if (listener != null)
      {
        listener.onServerCall(Call.GET, toReturn);
      }
    }

    return toReturn;
  }

  public static TestEventServerCall testEvent(String access_code, EventListener listener)
  {
    TestEventServerCall toReturn = new TestEventServerCall(access_code);

    try
    {
      JSONFactoryV2.makeCall(toReturn);
    }
    catch (Exception e)
    {
      Log.printStackTrace(e);
    }
    finally
    {
      if (listener != null)
      {
        listener.onServerCall(Call.TEST_CODE, toReturn);
      }
    }

    return toReturn;
  }

  /**
   * Looks up an event by its URL key rather than its access code, yet reports Call.TEST_CODE just
   * as testEvent does.
   */
  public static TestEventKeyServerCall testEventKey(String event_urlkey, EventListener listener)
  {
    TestEventKeyServerCall toReturn = new TestEventKeyServerCall(event_urlkey);

    try
    {
      JSONFactoryV2.makeCall(toReturn);
    }
    catch (Exception e)
    {
      Log.printStackTrace(e);
    }
    finally
    {
      if (listener != null)
      {
        listener.onServerCall(Call.TEST_CODE, toReturn);
      }
    }

    return toReturn;
  }

  public static SuggestedTypesServerCall getSuggestedTypes(EventListener listener)
  {
    SuggestedTypesServerCall toReturn = new SuggestedTypesServerCall();

    try
    {
      JSONFactoryV2.makeCall(toReturn);
    }
    catch (Exception e)
    {
      Log.printStackTrace(e);
    }
    finally
    {
      if (listener != null)
      {
        listener.onServerCall(Call.SUGGESTED_TYPES, toReturn);
      }
    }

    return toReturn;
  }

  /**
   * Creates an event; afterwards CreateEventServerCall.isDuplicate() tells whether the access code
   * was already taken, and getEventId() gives the new id.
   */
  public static CreateEventServerCall eventCreate(
      String accessCode
      , String eventDate
      , boolean eventDateApplies
      , String timeZone
      , String title
      , String type
      , EventListener listener)
  {
    CreateEventServerCall toReturn = new CreateEventServerCall(accessCode, eventDate, eventDateApplies, timeZone, title, type);

    try
    {
      JSONFactoryV2.makeCall(toReturn);
    }
    catch (Exception e)
    {
      Log.printStackTrace(e);
    }
    finally
    {
      if (listener != null)
      {
        listener.onServerCall(Call.CREATE, toReturn);
      }
    }

    return toReturn;
  }

  public static AccessCodeSuggestionsServerCall getAccessCodeSuggestions(String eventTitle, EventListener listener)
  {
    AccessCodeSuggestionsServerCall toReturn = new AccessCodeSuggestionsServerCall(eventTitle);

    try
    {
      JSONFactoryV2.makeCall(toReturn);
    }
    catch (Exception e)
    {
      Log.printStackTrace(e);
    }
    finally
    {
      if (listener != null)
      {
        listener.onServerCall(Call.ACCESS_CODE_SUGGESTIONS, toReturn);
      }
    }

    return toReturn;
  }

  /**
   * Edits the core event fields; eventDateApplies is a Boolean object here, unlike the primitive
   * in eventCreate, and is passed to UpdateEventServerCall as is.
   */
  public static UpdateEventServerCall updateEvent(String event_id, String title, String type, String about, String timeZone, String event_date, Boolean eventDateApplies, EventListener listener)
  {
    UpdateEventServerCall toReturn = new UpdateEventServerCall(event_id, title, type, about, timeZone, event_date, eventDateApplies);

    try
    {
      JSONFactoryV2.makeCall(toReturn);
    }
    catch (Exception e)
    {
      Log.printStackTrace(e);
    }
    finally
    {
      if (listener != null)
      {
        listener.onServerCall(Call.UPDATE, toReturn);
      }
    }

    return toReturn;
  }

  public static UpdateLocationServerCall updateLocation(String event_id, String city, String latitude, String longitude, String place_id, EventListener listener)
  {
    UpdateLocationServerCall toReturn = new UpdateLocationServerCall(event_id, city, latitude, place_id, longitude);

    try
    {
      JSONFactoryV2.makeCall(toReturn);
    }
    catch (Exception e)
    {
      Log.printStackTrace(e);
    }
    finally
    {
      if (listener != null)
      {
        listener.onServerCall(Call.UPDATE_LOCATION, toReturn);
      }
    }

    return toReturn;
  }

  /**
   * Builds the location call from the event id alone and reports the same UPDATE_LOCATION tag as
   * updateLocation.
   */
  public static UpdateLocationServerCall clearLocation(String event_id, EventListener listener)
  {
    UpdateLocationServerCall toReturn = new UpdateLocationServerCall(event_id);

    try
    {
      JSONFactoryV2.makeCall(toReturn);
    }
    catch (Exception e)
    {
      Log.printStackTrace(e);
    }
    finally
    {
      if (listener != null)
      {
        listener.onServerCall(Call.UPDATE_LOCATION, toReturn);
      }
    }

    return toReturn;
  }

  public static UpdateAccessCodeServerCall updateAccessCode(String event_id, String accessCode, EventListener listener)
  {
    UpdateAccessCodeServerCall toReturn = new UpdateAccessCodeServerCall(event_id, accessCode);

    try
    {
      JSONFactoryV2.makeCall(toReturn);
    }
    catch (Exception e)
    {
      Log.printStackTrace(e);
    }
    finally
    {
      if (listener != null)
      {
        listener.onServerCall(Call.UPDATE_ACCESS_CODE, toReturn);
      }
    }

    return toReturn;
  }

  /**
   * Sets the cover from existing media by id; the overload below passes a local File and a profile
   * colour instead, and both report UPDATE_COVER.
   */
  public static UpdateCoverPhotoServerCall updateCoverPhoto(String event_id, String mediaID, EventListener listener)
  {
    UpdateCoverPhotoServerCall toReturn = new UpdateCoverPhotoServerCall(event_id, mediaID);

    try
    {
      JSONFactoryV2.makeCall(toReturn);
    }
    catch (Exception e)
    {
      Log.printStackTrace(e);
    }
    finally
    {
      if (listener != null)
      {
        listener.onServerCall(Call.UPDATE_COVER, toReturn);
      }
    }

    return toReturn;
  }

  public static UpdateCoverPhotoServerCall updateCoverPhoto(String event_id, File userfile, String profileColor, EventListener listener)
  {
    UpdateCoverPhotoServerCall toReturn = new UpdateCoverPhotoServerCall(event_id, userfile, profileColor);

    try
    {
      JSONFactoryV2.makeCall(toReturn);
    }
    catch (Exception e)
    {
      Log.printStackTrace(e);
    }
    finally
    {
      if (listener != null)
      {
        listener.onServerCall(Call.UPDATE_COVER, toReturn);
      }
    }

    return toReturn;
  }

  /**
   * The three settings are Boolean objects passed straight to UpdateSettingsServerCall, so null
   * values reach that constructor unchanged.
   */
  public static UpdateSettingsServerCall updateSettings(String event_id, Boolean allowShareSocial, Boolean isPrivate, Boolean guestCanInvite, EventListener listener)
  {
    UpdateSettingsServerCall toReturn = new UpdateSettingsServerCall(event_id, allowShareSocial, isPrivate, guestCanInvite);

    try
    {
      JSONFactoryV2.makeCall(toReturn);
    }
    catch (Exception e)
    {
      Log.printStackTrace(e);
    }
    finally
    {
      if (listener != null)
      {
        listener.onServerCall(Call.UPDATE_SETTINGS, toReturn);
      }
    }

    return toReturn;
  }
}
