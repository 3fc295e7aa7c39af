/*
 * Turns SQLite cursors over the basket, wok, profile and talon tables into CatalogItem and
 * ProfileItem objects, string maps, or JSON arrays for a service request. Each method starts at
 * the first row and reads columns by name. An empty cursor yields an empty list, an empty array or
 * null. The JSON builders and getTalons close the cursor they read; getBacket, getBacketItem and
 * getProfile leave it open. The wok methods reach the MainActivity's db field to fetch the
 * backet_wok ingredient rows tied to a basket row's _id.
 */
package ru.dalnetix.freshroll.db;

import android.app.Activity;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ru.dalnetix.freshroll.MainActivity;
import ru.dalnetix.freshroll.model.CatalogItem;
import ru.dalnetix.freshroll.model.ProfileItem;

public class DbAdapterPrepare {
	
	/**
	 * Maps every row to a CatalogItem, reading _id as an int and every other column as a string.
	 */
	public static ArrayList<CatalogItem> getBacket(Cursor cursor){
		
		ArrayList<CatalogItem> itemList = new ArrayList<CatalogItem>();
		
		// moveToFirst returns false on an empty cursor, so the do-while body never runs against a
		// missing row.
		if (cursor.moveToFirst()) {
            do {
            	CatalogItem item = new CatalogItem();
            	item.setId(cursor.getInt(cursor.getColumnIndex("_id")));
            	item.setCatalogId(cursor.getString(cursor.getColumnIndex("catalogId")));
            	item.setConsist(cursor.getString(cursor.getColumnIndex("consist")));
            	item.setCount(cursor.getString(cursor.getColumnIndex("count")));
            	item.setCurrency(cursor.getString(cursor.getColumnIndex("currency")));
            	item.setImage(cursor.getString(cursor.getColumnIndex("image")));
            	item.setIswok(cursor.getString(cursor.getColumnIndex("iswok")));
            	item.setName(cursor.getString(cursor.getColumnIndex("name")));
            	item.setParentId(cursor.getString(cursor.getColumnIndex("parentId")));
            	item.setPrice(cursor.getString(cursor.getColumnIndex("price")));
            	item.setWeight(cursor.getString(cursor.getColumnIndex("weight")));
            			
            	itemList.add(item);
            } while (cursor.moveToNext());
        }
		
		return itemList;
		
	}
	/**
	 * Reads only the first row and ignores any others; returns null when the cursor has no rows.
	 */
	public static CatalogItem getBacketItem(Cursor cursor){
		
		CatalogItem item = null;
		
		if (cursor.moveToFirst()) {
        	item = new CatalogItem();
        	item.setId(cursor.getInt(cursor.getColumnIndex("_id")));
        	item.setCatalogId(cursor.getString(cursor.getColumnIndex("catalogId")));
        	item.setConsist(cursor.getString(cursor.getColumnIndex("consist")));
        	item.setCount(cursor.getString(cursor.getColumnIndex("count")));
        	item.setCurrency(cursor.getString(cursor.getColumnIndex("currency")));
        	item.setImage(cursor.getString(cursor.getColumnIndex("image")));
        	item.setIswok(cursor.getString(cursor.getColumnIndex("iswok")));
        	item.setName(cursor.getString(cursor.getColumnIndex("name")));
        	item.setParentId(cursor.getString(cursor.getColumnIndex("parentId")));
        	item.setPrice(cursor.getString(cursor.getColumnIndex("price")));
        	item.setWeight(cursor.getString(cursor.getColumnIndex("weight")));
        }
		
		return item;
		
	}

	/**
	 * Builds an array of {"id": catalogId, "count": count} with both read as ints, so a row
	 * holding catalogId "15" and count "2" gives {"id":15,"count":2}.
	 */
	public static JSONArray getBacketForService(Cursor cursor){
		
		JSONArray itemList = new JSONArray();
		
		if (cursor.moveToFirst()) {
            do {
            	JSONObject item = new JSONObject();            	
            	try {
					item.put("id", cursor.getInt(cursor.getColumnIndex("catalogId")));
					item.put("count", cursor.getInt(cursor.getColumnIndex("count")));
				} catch (JSONException e) {
					e.printStackTrace();
				}
            	itemList.put(item);
            } while (cursor.moveToNext());
        }
		cursor.close();
		return itemList;
		
	}
	

	/**
	 * For a row whose iswok is 1, that wok's ingredients are appended first, each count multiplied
	 * by the row's count, and then the row's own entry follows. For example, wok row _id 7 with
	 * count 2 and ingredients with counts 1 and 3 yields entries with counts 2 and 6, then {"id":
	 * catalogId, "count": 2}.
	 */
	public static JSONArray getBacketForServiceWithWok(Activity activity,Cursor cursor){
		
		JSONArray itemList = new JSONArray();
		
		// Throws ClassCastException if the activity passed in is not a MainActivity.
		MainActivity mAct = (MainActivity) activity;
		
		if (cursor.moveToFirst()) {
            do {
            	JSONObject item = new JSONObject();            	
            	try {
            		if(cursor.getInt(cursor.getColumnIndex("iswok"))==1){
            			addBacketWokForService(mAct.db.findFromBacketWok(cursor.getInt(cursor.getColumnIndex("_id"))),cursor.getInt(cursor.getColumnIndex("count")), itemList);            			
            		}
            		
					item.put("id", cursor.getInt(cursor.getColumnIndex("catalogId")));
					item.put("count", cursor.getInt(cursor.getColumnIndex("count")));
				} catch (JSONException e) {
					e.printStackTrace();
				}
            	itemList.put(item);
            } while (cursor.moveToNext());
        }
		cursor.close();
		return itemList;
		
	}
	/**
	 * Appends to the caller's array and returns that same array. Each ingredient count is scaled
	 * by the wok's count, and the ingredient cursor is closed.
	 */
	public static JSONArray addBacketWokForService(Cursor cursor, int count,JSONArray itemList){
		
		if (cursor.moveToFirst()) {
            do {
            	JSONObject item = new JSONObject();            	
            	try {
					item.put("id", cursor.getInt(cursor.getColumnIndex("catalogId")));
					item.put("count", cursor.getInt(cursor.getColumnIndex("count"))*count);
				} catch (JSONException e) {
					e.printStackTrace();
				}
            	itemList.put(item);
            } while (cursor.moveToNext());
        }
		cursor.close();
		return itemList;
		
	}	

	
	/**
	 * Emits one object per wok row. "wok" and "count" are strings, and "ingredients" is the nested
	 * array that getBacketForService builds from the backet_wok rows whose wokid equals this row's
	 * _id.
	 */
	public static JSONArray getBacketWokForService(Activity activity, Cursor cursor){
		
		JSONArray itemList = new JSONArray();
		
		MainActivity mAct = (MainActivity) activity;
		
		if (cursor.moveToFirst()) {
            do {
            	JSONObject item = new JSONObject();            	
            	try {
					item.put("wok", cursor.getString(cursor.getColumnIndex("_id")));
					item.put("count", cursor.getString(cursor.getColumnIndex("count")));
					// getBacketForService closes the inner ingredient cursor itself, so nothing is
					// left open here.
					item.put("ingredients", getBacketForService(mAct.db.findFromBacketWok(cursor.getInt(cursor.getColumnIndex("_id")))));
				} catch (JSONException e) {
					e.printStackTrace();
				}
            	itemList.put(item);
            } while (cursor.moveToNext());
        }
		cursor.close();
		return itemList;
		
	}	
	
	/**
	 * Reads only the first profile row; returns null when there is none.
	 */
	public static ProfileItem getProfile(Cursor cursor){
		
		ProfileItem item = null;
		
		if (cursor.moveToFirst()) {
        	item = new ProfileItem();
        	item.setId(cursor.getInt(cursor.getColumnIndex("_id")));
        	item.setUsername(cursor.getString(cursor.getColumnIndex("username")));
        	item.setToken(cursor.getString(cursor.getColumnIndex("token")));
        	item.setSex(cursor.getString(cursor.getColumnIndex("sex")));
        	item.setPhone(cursor.getString(cursor.getColumnIndex("phone")));
        	item.setPassword(cursor.getString(cursor.getColumnIndex("password")));
        	item.setFirstname(cursor.getString(cursor.getColumnIndex("firstname")));
        	item.setDiscount(cursor.getString(cursor.getColumnIndex("discount")));
        	item.setBonus(cursor.getString(cursor.getColumnIndex("bonus")));
        	item.setBirthday(cursor.getString(cursor.getColumnIndex("birthday")));
        	
        }
		
		return item;
		
	}
	
	/**
	 * Renames columns to map keys, for example mo_id to moId, mo_name to moName and name to
	 * queueName; every value stays a string.
	 */
	public static ArrayList<HashMap<String,String>> getTalons(Cursor cursor){
		
		ArrayList<HashMap<String,String>> itemList = new ArrayList<HashMap<String,String>>();
		if (cursor.moveToFirst()) {
            do {
            	HashMap<String,String> item = new HashMap<String,String>();            	          	
					item.put("id", cursor.getString(cursor.getColumnIndex("_id")));
					item.put("moId", cursor.getString(cursor.getColumnIndex("mo_id")));
					item.put("moName", cursor.getString(cursor.getColumnIndex("mo_name")));
					item.put("queueName", cursor.getString(cursor.getColumnIndex("name")));
					item.put("speciality", cursor.getString(cursor.getColumnIndex("speciality")));
					item.put("service", cursor.getString(cursor.getColumnIndex("service")));
					String room = cursor.getString(cursor.getColumnIndex("room"));
					// A room stored as the literal text "null" becomes an empty string before it
					// goes into the map.
					if(room.equals("null")) room=""; 
					item.put("room", room);
					item.put("date", cursor.getString(cursor.getColumnIndex("date")));
					item.put("time", cursor.getString(cursor.getColumnIndex("time")));
					item.put("number", cursor.getString(cursor.getColumnIndex("number")));
					item.put("url", cursor.getString(cursor.getColumnIndex("url")));
					item.put("hash", cursor.getString(cursor.getColumnIndex("hash")));
					
            	itemList.add(item);
            } while (cursor.moveToNext());
        }
		cursor.close();
		return itemList;
	}

}
