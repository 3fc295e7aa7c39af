/*
 * Builds the request URLs for every server endpoint by appending a path and query to one base
 * address. That base comes from the service.url system property, with a fixed fallback. Most
 * methods join arguments into the query exactly as given. Only the Uri.Builder methods and the few
 * wrapped in Uri.encode percent-escape their values. The URLs this class returns go to the
 * AjaxCallback requests that ServiceBean prepares.
 */
package ru.dalnetix.freshroll.service;

import android.net.Uri;

public class ServiceSettings { 
   /**
    * Read once when the class loads; every endpoint path is appended directly, so the base must
    * end with a slash.
    */
   private static final String URL_SERVICE = System.getProperty("service.url", "http://shop.example/api/");
   public static final String  SERVICE_PHONE_NUMBER = "+7(8000)000000";
   public static final String categoryType = "list";
   public static final String bonusType = "bonus";

    
   public String getCategories(){
	   return URL_SERVICE + "category";
   }
   
   public String getCatalog(String categoryId){
	   // For example getCatalog("12") yields the base followed by "catalog?id=12"; an id
	   // containing & or spaces would change the query.
	   return URL_SERVICE + "catalog" + "?id=" + categoryId;
   }   
   
   public String getCategories(String categoryId){
	   return URL_SERVICE + "category" + "?id=" + categoryId;
   }   
   public String getCatalogItemInfo(String catalogId){
	   return URL_SERVICE + "item_info" + "?id=" + catalogId;
   }
      
   public String getUserInfo(String token){
	   return URL_SERVICE + "user" + "?token=" + token;
   }   
   
   public String getPriceBacket(String data, String token){
	   // Uri.Builder percent-encodes each appended value, so the JSON basket in data can hold any
	   // characters.
	   Uri.Builder builderUrl = Uri.parse(URL_SERVICE + "order_calc").buildUpon();
	   builderUrl.appendQueryParameter("data", data);	   
	   builderUrl.appendQueryParameter("token", token);
	   return builderUrl.build().toString();
   }   

   public String getShippingAddress(String token){
	   return URL_SERVICE + "shipping_address" + "?token=" + token;
   }   
   
   
   public String login(String username, String password){
	   // Only the password is encoded here; the username is inserted unchanged.
	   return URL_SERVICE + "login" + "?username=" + username + "&password=" + Uri.encode(password);
   }   

   public String registration(String username, String password, String firstname, String birthday){
	   return URL_SERVICE + "reg" + "?username=" + username + "&password=" + Uri.encode(password) + "&firstname=" + Uri.encode(firstname) + "&birthday=" + birthday;
   }
   
   public String getBreak(){
	   return URL_SERVICE + "break";
   }   
   
   /**
    * The basket goes out under the key "items" and the wok basket under "dataWok"; all values are
    * encoded by the builder and keep the order they are appended in.
    */
   public String getOrder(String token, String data, String dataWok, String back_from_money, String shipping_addres, String shipping_time){
	   Uri.Builder builderUrl = Uri.parse(URL_SERVICE + "order").buildUpon();
	   builderUrl.appendQueryParameter("token", token);
	   builderUrl.appendQueryParameter("back_from_money", back_from_money);
	   builderUrl.appendQueryParameter("shipping_addres", shipping_addres);
	   builderUrl.appendQueryParameter("shipping_time", shipping_time);	   	   
	   builderUrl.appendQueryParameter("items", data);
	   builderUrl.appendQueryParameter("dataWok", dataWok);	   
	   return builderUrl.build().toString();
   }

   public String getOrderUrl(){
	   // The same endpoint as getOrder, but with no query, for callers that send the parameters
	   // another way.
	   return URL_SERVICE + "order";
   }
   
   public String getHistory(String token){
	   return URL_SERVICE + "orderhistory" + "?token=" + token;
   }
   
   public String getMosUrl(String groupId){
	   return URL_SERVICE + "mos" + "?with_address=true&with_contacts=true&group_id=" + groupId; 
   }

   public String getMoEntity(String moId){
	   return URL_SERVICE + "mo" + "?id=" + moId; 
   }   
   
   public String getDoctors(String moId){
	   return URL_SERVICE + "doctors" + "?mo_id=" + moId; 
   }      
   
   public String getSpeciality(String moId){
	   return URL_SERVICE + "specs" + "?mo_id=" + moId; 
   }         
   
   public String getServicesWithDoctor(String moId, String doctorId){
	   return URL_SERVICE + "services" + "?mo_id=" + moId + "&mo_doctor=" + doctorId; 
   }  
   
   public String getServicesWithSpeciality(String moId, String specialityId){
	   return URL_SERVICE + "services" + "?mo_id=" + moId + "&mo_spec=" + specialityId; 
   }     
   
   public String getServices(String moId, String doctorId, String specialityId){
	   return URL_SERVICE + "services" + "?mo_id=" + moId + "&mo_doctor=" + doctorId + "&mo_spec=" + specialityId; 
   }   
   
   public String getServices(String moId){
	   return URL_SERVICE + "services" + "?mo_id=" + moId;
   }    
   
   public String getQueues(String moId, String serviceId){
	   return URL_SERVICE + "queues" + "?mo_id=" + moId + "&service_id=" + serviceId; 
   }     
   
   public String getQueues(String moId, String serviceId, String doctorId){
	   return URL_SERVICE + "queues" + "?mo_id=" + moId + "&service_id=" + serviceId + "&doctor_id=" + doctorId; 
   }    
   
   public String getFree(int queueId, int serviceId, String begin_date, String end_date){
	   // Integer ids are written in decimal, and "source=mob" is always added as the last
	   // parameter.
	   return URL_SERVICE + "free" + "?queue_id=" + queueId + "&service_id=" + serviceId + "&begin_date=" + begin_date + "&end_date=" + end_date + "&source=mob"; 
   }  

   public String getRegrange(String queueId){
	   return URL_SERVICE + "regrange" + "?queue_id=" + queueId; 
   } 
   
   public String getSlots(int serviceId, int queueId, String date){
	   return URL_SERVICE + "slots" + "?service_id=" + serviceId + "&queue_id=" + queueId + "&date=" + date + "&source=mob"; 
   } 
 
   public String createSlot(int queueId, int serviceId, String date, String time){
	   // The arguments take queueId first, but the URL writes service_id first; the server reads
	   // them by name, so the order in the query does not matter.
	   return URL_SERVICE + "create" + "?service_id=" + serviceId + "&queue_id=" + queueId + "&date=" + date + "&time=" + time + "&source=mob";
   } 
   
   public String declineSlot(String surname, String birthday, String date, String time){
	   return URL_SERVICE + "decline" + "?surname=" + Uri.encode(surname) + "&birthday=" + birthday + "&date=" + date + "&time=" + time; 
   }   

}
