/*
 * Keeps the app's music style tag lists in a SharedPreferences file named "MusicStyleManager" and
 * returns them as string arrays. saveStyles writes six categories from one JSON object in a single
 * commit. Each getter parses the stored text for its category through readStyles. One instance is
 * shared through getInstance, and the preferences are looked up from the application context on
 * every call rather than held.
 */
package com.dalvotix.client.musician;

import android.content.SharedPreferences;
import android.text.TextUtils;

import com.dalvotix.client.MyApplication;

import org.json.JSONArray;
import org.json.JSONObject;

public class MusicStyleManager {
	private final String genreKey = "genre";
	private final String languageKey = "language";
	private final String styleKey = "style";
	private final String emotionKey = "emotion";
	private final String sceneKey = "scene";
	private final String otherKey = "other";
	private final String identityKey = "identity";
	private final String areaKey = "area";
	private final String moodKey = "mood";
	private final String partitionKey = "partition";
	
	private MusicStyleManager() {

	}

	/**
	 * The holder class is initialized only when getInstance first reads it, so the instance is
	 * built lazily and JVM class initialization makes that happen once.
	 */
	private static class SingletonHolder {
		static final MusicStyleManager instance = new MusicStyleManager();
	}

	public static MusicStyleManager getInstance() {
		return SingletonHolder.instance;
	}

	private SharedPreferences getPreferences() {
		return MyApplication.getContext().getSharedPreferences("MusicStyleManager", 0);
	}
	
	/**
	 * A null json is ignored. optString yields the value's text, so an array is stored as its JSON
	 * string, and a missing key stores "", which readStyles later reports as null. commit writes
	 * synchronously on the calling thread.
	 */
	public void saveStyles(JSONObject json){
		if(json != null){
			SharedPreferences.Editor editor = getPreferences().edit();
			editor.putString(genreKey, json.optString(genreKey));
			editor.putString(languageKey, json.optString(languageKey));
			editor.putString(styleKey, json.optString(styleKey));
			editor.putString(emotionKey, json.optString(emotionKey));
			editor.putString(sceneKey, json.optString(sceneKey));
			editor.putString(otherKey, json.optString(otherKey));
			editor.commit();
		}
	}
	
	
	public String[] getOtherStyles(){
		return readStyles(otherKey);
	}
	
	public String[] getLanguageStyles(){
		return readStyles(languageKey);
	}
	
	public String[] getStyleStyles(){
		return readStyles(styleKey);
	}
	
	public String[] getSceneStyles(){
		return readStyles(sceneKey);
	}
	
	public String[] getEmotionStyles(){
		return readStyles(emotionKey);
	}
	
	public String[] getGenreStyles(){
		return readStyles(genreKey);
	}
	
	/**
	 * Returns null when the key is absent or empty, or when the text fails to parse as a JSON
	 * array, since the exception is caught. For example, stored ["pop","rock"] gives {"pop",
	 * "rock"}.
	 */
	private String[] readStyles(String key){
		try {
			String data = getPreferences().getString(key, null);
			if(!TextUtils.isEmpty(data)){
				JSONArray datas = new JSONArray(data);
				String[] result = new String[datas.length()];
				for(int i=0; i<datas.length(); i++){
					String style = datas.getString(i);
					result[i] = style;
				}
				return result;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

}
