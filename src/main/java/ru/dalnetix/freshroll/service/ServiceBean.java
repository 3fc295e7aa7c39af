/*
 * Sets up AjaxCallback requests and turns server JSON replies into lists of string maps or model
 * objects for the screens. Each parser reads one named array and copies chosen fields row by row.
 * A missing array or field aborts the whole parse with JSONException. The last two methods turn a
 * failed request or a refused cancellation into a toast message. Only prepareCallBackService uses
 * the type parameter.
 */
package ru.dalnetix.freshroll.service;

import android.app.Activity;
import android.widget.Toast;

import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ru.dalnetix.freshroll.R;
import ru.dalnetix.freshroll.model.CatalogItem;
import ru.dalnetix.freshroll.model.OrderItem;
import ru.dalnetix.freshroll.model.ProfileItem;

public class ServiceBean<T> {

	/**
	 * A single factory instance shared by every ServiceBean, so installing it on each call does
	 * not create new objects.
	 */
	private static final SelfSignedCertsSSLSocketFactory DEFAULT_FACTORY = new SelfSignedCertsSSLSocketFactory();

	/**
	 * setSSF is static on AjaxCallback, so this call affects every later request, not just cb.
	 * Call it before cb is run so the Accept header is sent.
	 */
	public void prepareCallBackService(AjaxCallback<T> cb){
		AjaxCallback.setSSF(DEFAULT_FACTORY);
		cb.header("Accept", "application/json");
	}
	
	 /**
	  * Each row becomes a map with keys id, name, image and isWok, all kept as strings; a row
	  * lacking any of them throws.
	  */
	 public ArrayList<HashMap<String, String>> getCategory(JSONObject json) throws JSONException{
		 JSONArray items = json.getJSONArray("categories");
		 ArrayList<HashMap<String, String>> itemList = new ArrayList<HashMap<String, String>>();
		 for (int i = 0; i < items.length(); i++) {
			 HashMap<String, String> item = new HashMap<String, String>();	
			 item.put("id", items.getJSONObject(i).getString("id"));
			 item.put("name", items.getJSONObject(i).getString("name"));
			 item.put("image", items.getJSONObject(i).getString("image"));
			 item.put("isWok", items.getJSONObject(i).getString("isWok"));
			 itemList.add(item); 
         }
		return itemList;
	 }
	 
	 /**
	  * The parent id is taken from the argument, not from the JSON, so every item gets the
	  * category that was asked for.
	  */
	 public ArrayList<CatalogItem> getCatalog(JSONObject json, String categoryId) throws JSONException{
		 JSONArray items = json.getJSONArray("catalog");
		 ArrayList<CatalogItem> itemList = new ArrayList<CatalogItem>();
		 for (int i = 0; i < items.length(); i++) {
			 CatalogItem item = new CatalogItem();
			 item.setCatalogId(items.getJSONObject(i).getString("id"));
			 item.setParentId(categoryId);
			 item.setName(items.getJSONObject(i).getString("name"));
			 item.setWeight(items.getJSONObject(i).getString("weight"));
			 item.setConsist(items.getJSONObject(i).getString("consist"));
			 item.setPrice(items.getJSONObject(i).getString("price"));
			 item.setCurrency(items.getJSONObject(i).getString("currency"));
			 item.setImage(items.getJSONObject(i).getString("image"));
			 itemList.add(item); 
         }
		return itemList;
	 }
	 
	 /**
	  * id and status_id arrive as strings and are parsed to int; a non-numeric value throws
	  * NumberFormatException, not JSONException.
	  */
	 public ArrayList<OrderItem> getHistory(JSONObject json) throws JSONException{
		 JSONArray items = json.getJSONArray("orders");
		 ArrayList<OrderItem> itemList = new ArrayList<OrderItem>();
		 for (int i = 0; i < items.length(); i++) {
			 OrderItem item = new OrderItem();
			 item.setId(Integer.parseInt(items.getJSONObject(i).getString("id")));
			 item.setMoney(items.getJSONObject(i).getString("money"));
			 item.setDate(items.getJSONObject(i).getString("date"));
			 item.setStatus(Integer.parseInt(items.getJSONObject(i).getString("status_id")));
			 itemList.add(item); 
        }
		return itemList;		
	 }

	 /**
	  * Returns null, not an empty profile, when the reply has no "user" object, so callers must
	  * check before use.
	  */
	 public ProfileItem getUserInfo(JSONObject json) throws JSONException{
		 ProfileItem item = null;
		 if(json.has("user")){
			 JSONObject jsonObject = json.getJSONObject("user");
			 item = new ProfileItem();			 
			 item.setFirstname(jsonObject.getString("firstname"));
			 item.setBirthday(jsonObject.getString("birthday"));
			 item.setDiscount(jsonObject.getString("discount"));
			 item.setUsername(jsonObject.getString("username"));	
		 }
		 return item;
	 }	 

	 /**
	  * The address text is stored under the key "name", not "description".
	  */
	 public ArrayList<HashMap<String, String>> getAddress(JSONObject json) throws JSONException{
		 JSONArray items = json.getJSONArray("address");
		 ArrayList<HashMap<String, String>> itemList = new ArrayList<HashMap<String, String>>();
		 for (int i = 0; i < items.length(); i++) {
			 HashMap<String, String> item = new HashMap<String, String>();				 
			 item.put("name", items.getJSONObject(i).getString("description"));
			 itemList.add(item); 
       }
		return itemList;		
	 }
	 
	 public ArrayList<HashMap<String, String>> getDoctors(JSONObject json) throws JSONException{
		 JSONArray items = json.getJSONArray("doctor");
		 ArrayList<HashMap<String, String>> itemList = new ArrayList<HashMap<String, String>>();
		 for (int i = 0; i < items.length(); i++) {
			 HashMap<String, String> item = new HashMap<String, String>();			 
			 item.put("id", items.getJSONObject(i).getString("id"));
			 // Builds one display name as name, patronymic and surname with single spaces between
			 // them.
			 item.put("name", items.getJSONObject(i).getString("name") + " " + items.getJSONObject(i).getString("patronymic") + " " + items.getJSONObject(i).getString("surname"));
			 itemList.add(item); 
        }
		return itemList;		
	 }
	 
	 public ArrayList<HashMap<String, String>> getSpecialities(JSONObject json) throws JSONException{
		 JSONArray items = json.getJSONArray("spec");
		 ArrayList<HashMap<String, String>> itemList = new ArrayList<HashMap<String, String>>();
		 for (int i = 0; i < items.length(); i++) {
			 HashMap<String, String> item = new HashMap<String, String>();			 
			 item.put("id", items.getJSONObject(i).getString("id"));
			 item.put("name", items.getJSONObject(i).getString("name"));
			 itemList.add(item); 
       }
		return itemList;		
	 }	 
	 
	 public ArrayList<HashMap<String, String>> getServices(JSONObject json) throws JSONException{
		 JSONArray items = json.getJSONArray("service");
		 ArrayList<HashMap<String, String>> itemList = new ArrayList<HashMap<String, String>>();
		 for (int i = 0; i < items.length(); i++) {
			 HashMap<String, String> item = new HashMap<String, String>();			 
			 item.put("id", items.getJSONObject(i).getString("id"));
			 item.put("name", items.getJSONObject(i).getString("name"));
			 itemList.add(item); 
       }
		return itemList;		
	 }	
	 
	 public ArrayList<HashMap<String, String>> getSlotsTime(JSONObject json) throws JSONException{
		 JSONArray items = json.getJSONArray("slot");
		 ArrayList<HashMap<String, String>> itemList = new ArrayList<HashMap<String, String>>();
		 for (int i = 0; i < items.length(); i++) {
			 HashMap<String, String> item = new HashMap<String, String>();			 
			 item.put("status", items.getJSONObject(i).getString("status"));
			 item.put("time", items.getJSONObject(i).getString("time"));
			 itemList.add(item); 
       }
		return itemList;		
	 }		 
	 
	   /**
	    * The default text is code plus message, e.g. "404(Not Found)". Network failures use a
	    * string resource instead, and 400 or 500 replies show the server's error body.
	    */
	   public void showServiceError(Activity act, AjaxStatus status) {
		   String error = String.valueOf(status.getCode()) + "(" + status.getMessage() +")";    					     		
			if(status.getCode() == AjaxStatus.NETWORK_ERROR){
				error = act.getResources().getString(R.string.error_common_101); 
			} else if(status.getCode() == 500 || status.getCode() == 400){
				error = status.getError();
			}
		   Toast.makeText(act.getApplicationContext(), "Ошибка: " + error, Toast.LENGTH_LONG).show();
	   }	   
	   /**
	    * Only "not_found" and "wrong_status" map to messages. Any other value, or a reply with no
	    * "value", still shows the toast with an empty error after the prefix.
	    */
	   public void showDeclineError(Activity act, JSONObject json) {
		   String error = "";    				
		   try {
			if(json.getString("value").equals("not_found")){
				error = act.getResources().getString(R.string.error_decline_not_found); 
			} else if(json.getString("value").equals("wrong_status")){
				error = act.getResources().getString(R.string.error_decline_wrong_status);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}	       
		   Toast.makeText(act.getApplicationContext(), "Ошибка: " + error, Toast.LENGTH_LONG).show();
	   }
}
