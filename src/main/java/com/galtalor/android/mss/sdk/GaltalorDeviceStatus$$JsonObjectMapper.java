/*
 * Maps GaltalorDeviceStatus to and from JSON with a Jackson streaming parser and generator,
 * matching the JSON keys to the class's fields by exact string. parse walks one JSON object token
 * by token and hands each key and its value to parseField, which fills the matching field.
 * serialize writes the same keys in the same order. The five date fields go through one shared
 * ISO8601Converter in both directions.
 */
package com.galtalor.android.mss.sdk;

import com.bluelinelabs.logansquare.JsonMapper;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

import java.io.IOException;

/**
 * Mapper for GaltalorDeviceStatus. The key strings in parseField and serialize must stay identical to
 * the field names in that class.
 */
public final class GaltalorDeviceStatus$$JsonObjectMapper extends JsonMapper<GaltalorDeviceStatus> {
	/**
	 * A single converter instance is shared by every mapper instance and is used for all five date
	 * fields.
	 */
	protected static final ISO8601Converter COM_GALTALOR_ANDROID_MSS_SDK_ISO8601CONVERTER = new ISO8601Converter();
	
	@Override
	public GaltalorDeviceStatus parse(JsonParser jsonParser) throws IOException {
		com.galtalor.android.mss.sdk.GaltalorDeviceStatus instance = new com.galtalor.android.mss.sdk.GaltalorDeviceStatus();
		// A fresh parser has no current token yet, so it is advanced once to reach the opening
		// brace.
		if (jsonParser.getCurrentToken() == null) {
			jsonParser.nextToken();
		}
		if (jsonParser.getCurrentToken() != JsonToken.START_OBJECT) {
			// Any array or nested value at this position is consumed so that the parser ends past
			// it.
			jsonParser.skipChildren();
			instance = null;
		} else {
			while (jsonParser.nextToken() != JsonToken.END_OBJECT) {
				// The parser sits on the key here, and the next call moves it onto that key's
				// value, which parseField then reads.
				String fieldName = jsonParser.getCurrentName();
				jsonParser.nextToken();
				parseField(instance, fieldName, jsonParser);
				// If the value was an object or array that parseField did not consume, for example
				// one under an unknown key, this skips to its end so the loop resumes at the next
				// key.
				jsonParser.skipChildren();
			}
		}
		return instance;
	}
	
	@Override
	public void parseField(com.galtalor.android.mss.sdk.GaltalorDeviceStatus instance, String fieldName, JsonParser jsonParser) throws IOException {
		if ("battery_level".equals(fieldName)) {
			// A value that Jackson cannot turn into an int, such as a JSON null, yields 0.
			instance.battery_level = jsonParser.getValueAsInt();
		} else if ("battery_level_state".equals(fieldName)) {
			// A JSON null gives the supplied default, null.
			instance.battery_level_state = jsonParser.getValueAsString(null);
		} else if ("device_lost".equals(fieldName)) {
			instance.device_lost = jsonParser.getValueAsBoolean();
		} else if ("last_offline_at".equals(fieldName)) {
			instance.last_offline_at = COM_GALTALOR_ANDROID_MSS_SDK_ISO8601CONVERTER.parse(jsonParser);
		} else if ("last_online_at".equals(fieldName)) {
			instance.last_online_at = COM_GALTALOR_ANDROID_MSS_SDK_ISO8601CONVERTER.parse(jsonParser);
		} else if ("last_shutter_closed_at".equals(fieldName)) {
			instance.last_shutter_closed_at = COM_GALTALOR_ANDROID_MSS_SDK_ISO8601CONVERTER.parse(jsonParser);
		} else if ("last_shutter_opened_at".equals(fieldName)) {
			instance.last_shutter_opened_at = COM_GALTALOR_ANDROID_MSS_SDK_ISO8601CONVERTER.parse(jsonParser);
		} else if ("last_status_at".equals(fieldName)) {
			// Unlike the other *_at fields, this key is stored as a raw string and not passed
			// through the date converter.
			instance.last_status_at = jsonParser.getValueAsString(null);
		} else if ("mfa_last_test_at".equals(fieldName)) {
			instance.mfa_last_test_at = COM_GALTALOR_ANDROID_MSS_SDK_ISO8601CONVERTER.parse(jsonParser);
		} else if ("mfa_quality_percent".equals(fieldName)) {
			instance.mfa_quality_percent = jsonParser.getValueAsInt();
		} else if ("power_mode".equals(fieldName)) {
			instance.power_mode = jsonParser.getValueAsString(null);
		} else if ("recalibration_required".equals(fieldName)) {
			instance.recalibration_required = jsonParser.getValueAsBoolean();
		} else if ("rlink_quality".equals(fieldName)) {
			instance.rlink_quality = jsonParser.getValueAsInt();
		} else if ("rlink_quality_percent".equals(fieldName)) {
			instance.rlink_quality_percent = jsonParser.getValueAsInt();
		} else if ("shutter_state".equals(fieldName)) {
			instance.shutter_state = jsonParser.getValueAsString(null);
		} else if ("temperature".equals(fieldName)) {
			// The double is narrowed to float, so precision beyond float is lost. A value of 21.5
			// survives exactly.
			instance.temperature = (float) jsonParser.getValueAsDouble();
		} else if ("wifi_level_percent".equals(fieldName)) {
			instance.wifi_level_percent = jsonParser.getValueAsInt();
		}
	}
	
	
	@Override
	public void serialize(com.galtalor.android.mss.sdk.GaltalorDeviceStatus object, JsonGenerator jsonGenerator, boolean writeStartAndEnd) throws IOException {
		if (writeStartAndEnd) {
			jsonGenerator.writeStartObject();
		}
		// Primitive fields are always written, even when they still hold 0 or false. String fields
		// are skipped when null.
		jsonGenerator.writeNumberField("battery_level", object.battery_level);
		if (object.battery_level_state != null) {
			jsonGenerator.writeStringField("battery_level_state", object.battery_level_state);
		}
		jsonGenerator.writeBooleanField("device_lost", object.device_lost);
		// Date fields are written by the converter under the given key. The key string passed here
		// must match the one read in parseField.
		COM_GALTALOR_ANDROID_MSS_SDK_ISO8601CONVERTER.serialize(object.last_offline_at, "last_offline_at", true, jsonGenerator);
		COM_GALTALOR_ANDROID_MSS_SDK_ISO8601CONVERTER.serialize(object.last_online_at, "last_online_at", true, jsonGenerator);
		COM_GALTALOR_ANDROID_MSS_SDK_ISO8601CONVERTER.serialize(object.last_shutter_closed_at, "last_shutter_closed_at", true, jsonGenerator);
		COM_GALTALOR_ANDROID_MSS_SDK_ISO8601CONVERTER.serialize(object.last_shutter_opened_at, "last_shutter_opened_at", true, jsonGenerator);
		if (object.last_status_at != null) {
			jsonGenerator.writeStringField("last_status_at", object.last_status_at);
		}
		COM_GALTALOR_ANDROID_MSS_SDK_ISO8601CONVERTER.serialize(object.mfa_last_test_at, "mfa_last_test_at", true, jsonGenerator);
		jsonGenerator.writeNumberField("mfa_quality_percent", object.mfa_quality_percent);
		if (object.power_mode != null) {
			jsonGenerator.writeStringField("power_mode", object.power_mode);
		}
		jsonGenerator.writeBooleanField("recalibration_required", object.recalibration_required);
		jsonGenerator.writeNumberField("rlink_quality", object.rlink_quality);
		jsonGenerator.writeNumberField("rlink_quality_percent", object.rlink_quality_percent);
		if (object.shutter_state != null) {
			jsonGenerator.writeStringField("shutter_state", object.shutter_state);
		}
		jsonGenerator.writeNumberField("temperature", object.temperature);
		jsonGenerator.writeNumberField("wifi_level_percent", object.wifi_level_percent);
		if (writeStartAndEnd) {
			jsonGenerator.writeEndObject();
		}
	}
}
