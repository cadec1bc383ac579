/*
 * Creates events on the server and fetches access-code suggestions, reporting every outcome to an
 * optional CreateEventListener. createEvent validates the event, remembers it in toCreate and
 * hands EventController.eventCreate to Run.now. Both server calls answer through the shared
 * EVENT_LISTENER, which checks the call's type and success. When a create comes back as a
 * duplicate, the listener hears no failure; instead, suggestions are requested for the remembered
 * access code and arrive through the suggestion callbacks.
 */
package com.galtatec.PhotoApp.Common.Helpers;

import com.galtatec.Library.Utils.Run;
import com.galtatec.PhotoApp.Common.IO.Network.Event.AccessCodeSuggestionsServerCall;
import com.galtatec.PhotoApp.Common.IO.Network.Event.CreateEventServerCall;
import com.galtatec.PhotoApp.Common.IO.Network.Event.EventController;
import com.galtatec.PhotoApp.Common.IO.Network.ServerCall;
import com.galtatec.PhotoApp.Common.Models.Events.V1.EventToCreate;

import java.util.TimeZone;

public class CreateEventHelper {
	
	public interface CreateEventListener {
		void onEventCreated(CreateEventServerCall serverCall);
		
		void onEventCreateFailed(CreateEventServerCall serverCall);
		
		void onFailedValidation(String message);
		
		void onAccessCodeSuggestionsRetrieved(AccessCodeSuggestionsServerCall serverCall);
		
		void onAccessCodeSuggestionsFailed(AccessCodeSuggestionsServerCall serverCall);
	}
	
	protected final CreateEventListener listener;
	protected final ToolKit toolKit;
	
	public CreateEventHelper(CreateEventListener listener, ToolKit toolKit) {
		this.listener = listener;
		this.toolKit = toolKit;
	}
	
	/**
	 * Last event passed to createEvent, read by EVENT_LISTENER on a duplicate. A newer createEvent
	 * call made before the answer arrives replaces it, and it is set even when validation then
	 * fails.
	 */
	protected EventToCreate toCreate;
	
	public void createEvent(final EventToCreate eventToCreate) {
		if (eventToCreate == null) {
			if (listener != null) listener.onFailedValidation(toolKit.getString(
					2131165298));
			return;
		}
		toCreate = eventToCreate;
		
		// validate returns null when the event passes, otherwise the message handed to
		// onFailedValidation.
		String validateMessage = eventToCreate.validate(toolKit);
		if (validateMessage != null) {
			if (listener != null) listener.onFailedValidation(validateMessage);
		}
		else {
			Run.now(new Runnable() {
				@Override public void run() {
					EventController.eventCreate(eventToCreate.getAccessCode(),
							eventToCreate.genEventDate(),
							eventToCreate.isEventDateApplies(),
							eventToCreate.getTimeZone(),
							eventToCreate.getTitle(),
							eventToCreate.getEventType()
									.getDescription(),
							EVENT_LISTENER);
				}
			});
		}
	}
	
	public String timeZone() {
		TimeZone timezone = TimeZone.getDefault();
		if (timezone == null) return "+00:00";
		
		// getRawOffset leaves out daylight saving. Example: UTC-5 gives -18000000 ms, so -300
		// minutes, sign "-", hour 5, minute 0, giving "-05:00". An offset of +19800000 ms gives
		// 330 minutes and "+05:30".
		int offset = timezone.getRawOffset() / 1000 / 60;   //in minutes
		boolean positive = (offset / 60) >= 0;
		offset = Math.abs(offset);
		
		int minute = offset % 60;   //1 hr = 60 minutes
		int hour = offset / 60;     //1 hr = 60 minutes
		
		StringBuilder builder = new StringBuilder();
		builder.append(positive ? "+" : "-");
		// Pads hour and minute to two digits.
		if (hour < 10) builder.append("0");
		builder.append(hour)
				.append(":");
		if (minute < 10) builder.append("0");
		builder.append(minute);
		
		return builder.toString();
	}

	public void getAccessCodeSuggestions(final String text) {
		Run.now(new Runnable() {
			@Override public void run() {
				EventController.getAccessCodeSuggestions(text, EVENT_LISTENER);
			}
		});
	}
	
	private final EventController.EventListener EVENT_LISTENER = new EventController.EventListener() {
		@Override
		public void onServerCall(EventController.Call which, ServerCall serverCall) {
			switch (which) {
				case CREATE:
					// A null or wrongly typed call is reported as a failure with null.
					if (serverCall == null || !(serverCall instanceof CreateEventServerCall))
					{
						if (listener != null) listener.onEventCreateFailed(null);
						return;
					}
					CreateEventServerCall call = (CreateEventServerCall) serverCall;
					
					if (call.isCallSuccessful()) {
						if (listener != null) listener.onEventCreated(call);
					}
					else if(call.isDuplicate()){
						// A duplicate access code becomes a suggestions request, whose answer
						// comes back here under ACCESS_CODE_SUGGESTIONS.
						getAccessCodeSuggestions(toCreate.getAccessCode());
					}
					else {
						if (listener != null) listener.onEventCreateFailed(call);
					}
					
					break;
				case ACCESS_CODE_SUGGESTIONS:
					if (serverCall == null || !(serverCall instanceof AccessCodeSuggestionsServerCall))
					{
						if (listener != null) listener.onAccessCodeSuggestionsFailed(null);
						return;
					}
					AccessCodeSuggestionsServerCall call1 = (AccessCodeSuggestionsServerCall) serverCall;
					
					if (call1.isCallSuccessful()) {
						if (listener != null) listener.onAccessCodeSuggestionsRetrieved(call1);
					}
					else {
						if (listener != null) listener.onAccessCodeSuggestionsFailed(call1);
					}
					
					break;
			}
		}
	};
	
	
}
