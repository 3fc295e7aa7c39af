/*
 * Opens a database file shipped as an asset through SQLiteAssetHelper and runs the queries and
 * updates for the basket, wok and profile tables. A string flag picks the basket table: "1"
 * selects backet_wok_temp, anything else selects backet. insertWokInner copies every
 * backet_wok_temp row into backet_wok, stamping each with a wok id. That id is the key that
 * findFromBacketWok and findAllFromBacketWithWok later match against wokid. Finders that return a
 * Cursor leave closing it to the caller, while those returning a boolean, count or string close
 * their own cursor.
 */
package ru.dalnetix.freshroll.db;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.readystatesoftware.sqliteasset.SQLiteAssetHelper;

import ru.dalnetix.freshroll.model.CatalogItem;
import ru.dalnetix.freshroll.model.ProfileItem;

public class DbHelper extends SQLiteAssetHelper {
    /**
     * File name under which the helper opens the asset database.
     */
    private static final String DATABASE_NAME = "havanina.db";
    /**
     * Raising this value makes the helper call onUpgrade for an existing database.
     */
    private static final int DATABASE_VERSION = 1;
    
    private Context mContext;

    public DbHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        mContext = context;
    }
    /**
     * When the versions differ, deletes the database file and starts the package's launch activity
     * with FLAG_ACTIVITY_CLEAR_TOP. Otherwise it defers to the asset helper's own upgrade
     * handling.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    	if(oldVersion!=newVersion){
	    	mContext.deleteDatabase(DATABASE_NAME);
        	Intent i = mContext.getPackageManager().
                    getLaunchIntentForPackage(mContext.getPackageName() );
            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            mContext.startActivity(i);   
    	}else{ 
    		super.onUpgrade(db, oldVersion, newVersion);
    	}    	
    }
    
    /**
     * Only the exact string "1" selects the temp wok table, and a null flag throws
     * NullPointerException.
     */
    private String getTableBacket(String isWok){
    	String table;
    	if(isWok.equals("1")){
    		table = "backet_wok_temp";
    	}else{
    		table = "backet";
    	}
    	return table;    	
    }

	public Cursor findAllFromBacket(String mIsWok){
		Cursor cursor;
		SQLiteDatabase db = this.getReadableDatabase();
		cursor = db.rawQuery("select * from "+getTableBacket(mIsWok), null);
		
		return cursor;
	}
	/**
	 * Left join: a basket row with no backet_wok rows appears once with null wok columns, and a
	 * row with n ingredients appears n times.
	 */
	public Cursor findAllFromBacketWithWok(){
		Cursor cursor;
		SQLiteDatabase db = this.getReadableDatabase();
		cursor = db.rawQuery("select * from backet b left join backet_wok w on w.wokid = b._id", null);
		return cursor;
	}

	/**
	 * Counts every row in backet, whatever its iswok value, and narrows the long to int.
	 */
	public int findCountFromBacket(){
		SQLiteDatabase db = this.getReadableDatabase();
		long count = DatabaseUtils.queryNumEntries(db, "backet");
		return (int) count;
	}

	public Cursor findAllFromBacketIsWok(){
		Cursor cursor;
		SQLiteDatabase db = this.getReadableDatabase();
		// Compares iswok with the text '1', the form createBacketItem stores because it binds
		// values as strings.
		cursor = db.rawQuery("select * from backet where iswok = '1' ", null);
		
		return cursor;
	}	

	public Cursor findFromBacketWok(int id){
		Cursor cursor;
		SQLiteDatabase db = this.getReadableDatabase();
		// Returns the ingredient rows that insertWokInner stamped with this wok id.
		cursor = db.rawQuery("select * from backet_wok where wokid = '"+id+"'", null);
		return cursor;
	}	

	public Cursor findItemBacket(int catalogId, String mIsWok){
		Cursor cursor;
		SQLiteDatabase db = this.getReadableDatabase();
		cursor = db.rawQuery("select * from "+getTableBacket(mIsWok)+" where catalogId='"+catalogId+"'", null);
		return cursor;
	}
	/**
	 * Returns true when backet_wok_temp holds at least one row with this parentId; the cursor is
	 * closed before returning.
	 */
	public boolean checkItemWok(String catalogId){
		SQLiteDatabase db = this.getReadableDatabase();
		Cursor cursor = db.rawQuery("select * from backet_wok_temp where parentId=?", new String[]{String.valueOf(catalogId)});
		boolean found = cursor.moveToFirst();
		cursor.close();
		return found;
	}
	
    /**
     * Inserts into the table chosen by mIsWok; _id is not supplied, so the database assigns it.
     */
    public void createBacketItem(CatalogItem item, String mIsWok) {
        SQLiteDatabase db = this.getWritableDatabase();

        String sql = "insert into "+getTableBacket(mIsWok)+" (catalogId,consist,count,currency,image,iswok,name,parentId,price,weight) values"
        		+ "(?,?,?,?,?,?,?,?,?,?)";

        // Logs the SQL text at error level under the tag "1".
        Log.e("1", sql);
        
        // values are bound as text, null fields are stored as the text "null"
        db.execSQL(sql, new Object[]{
        			String.valueOf(item.getCatalogId()),
        			String.valueOf(item.getConsist()),
        			String.valueOf(item.getCount()),
        			String.valueOf(item.getCurrency()),
        			String.valueOf(item.getImage()),
        			String.valueOf(item.getIswok()),
        			String.valueOf(item.getName()),
        			String.valueOf(item.getParentId()),
        			String.valueOf(item.getPrice()),
        			String.valueOf(item.getWeight())});
    }
    /**
     * Removes every row sharing the item's catalogId, so duplicate rows for one product all go
     * together.
     */
    public void deleteBacketCatalogItem(CatalogItem item, String mIsWok) {
        SQLiteDatabase db = this.getWritableDatabase();
        String sql = "delete from "+getTableBacket(mIsWok)+" where catalogId=?";

        db.execSQL(sql, new Object[]{String.valueOf(item.getCatalogId())});
    }
    public void clearBacket(String mIsWok) {
        SQLiteDatabase db = this.getWritableDatabase();

        String sql = "delete from "+getTableBacket(mIsWok);
        
        db.execSQL(sql);
    }    
    
    public void clearBacketWok() {
        SQLiteDatabase db = this.getWritableDatabase();

        String sql = "delete from backet_wok";
        
        db.execSQL(sql);
    }    
    
    public void clearBacketTemp() {
        SQLiteDatabase db = this.getWritableDatabase();

        String sql = "delete from backet_wok_temp";
        
        db.execSQL(sql);
    }    

    /**
     * Rewrites all ten columns of every row whose catalogId matches, including setting catalogId
     * to its own value.
     */
    public void updateBacketCatalogItem(CatalogItem item, String mIsWok) {
        SQLiteDatabase db = this.getWritableDatabase();
        String sql = "update "+getTableBacket(mIsWok)+" set catalogId = ?, consist= ?, "
        		+ "count = ?"
        		+ ", currency= ?, "
        		+ "image=  ?"
        		+ ", iswok= ?, "
        		+ "name= ?, "
        		+ "parentId= ?, "
        		+ "price= ?, "
        		+ "weight= ?"
        		+ " where catalogId = ? ";

        db.execSQL(sql, new Object[]{
        		String.valueOf(item.getCatalogId()),
        		String.valueOf(item.getConsist()),
        		String.valueOf(item.getCount()),
        		String.valueOf(item.getCurrency()),
        		String.valueOf(item.getImage()),
        		String.valueOf(item.getIswok()),
        		String.valueOf(item.getName()),
        		String.valueOf(item.getParentId()),
        		String.valueOf(item.getPrice()),
        		String.valueOf(item.getWeight()),
        		String.valueOf(item.getCatalogId())});
    }
    
    /**
     * Copies each temp row with id as a literal wokid, so id 7 gives every copied row wokid 7. The
     * temp table is left untouched.
     */
    public void insertWokInner(Integer id) {
        SQLiteDatabase db = this.getWritableDatabase();

        String sql = "INSERT INTO backet_wok (catalogId,image,consist,currency,name,price,weight,count,wokid) SELECT catalogId,image,consist,currency,name,price,weight,count,"
        + id+" FROM backet_wok_temp";
        db.execSQL(sql);
    }
    
	/**
	 * Returns the count of the first backet row with the item's catalogId, or null when no such
	 * row exists.
	 */
	public Integer findCatalogCount(CatalogItem item){
		Cursor cursor;
		SQLiteDatabase db = this.getReadableDatabase();
		cursor = db.rawQuery("select * from backet where catalogId=?", new String[]{String.valueOf(item.getCatalogId())});
		if(cursor.moveToFirst()){		
			Integer count = cursor.getInt(cursor.getColumnIndex("count"));
			cursor.close();
			return count;
		}else{
			cursor.close();
			return null;
		}
	}	
    
	public Cursor findProfile(){
		Cursor cursor;
		SQLiteDatabase db = this.getReadableDatabase();
		// Picks the profile row with the lowest _id.
		cursor = db.rawQuery("select * from profile order by _id limit 1", null);
		return cursor;
	}	
	
	/**
	 * Returns null when there is no profile row or its token column is NULL.
	 */
	public String findToken(){
		SQLiteDatabase db = this.getReadableDatabase();
		Cursor cursor = db.rawQuery("select * from profile order by _id limit 1", null);
		String token =null;
		if(cursor.moveToFirst()){		
			token = cursor.getString(cursor.getColumnIndex("token"));	
		}
		cursor.close();
		return token;
	}
	
    public void clearToken() {
        SQLiteDatabase db = this.getWritableDatabase();
        // Sets the token to SQL NULL on every profile row, not to the text "null".
        String sql = "update profile set token = null";
        db.execSQL(sql);
    }
	
    /**
     * Updates only the row whose _id equals the item's id. sex, firstname and birthday keep their
     * stored values.
     */
    public void updateProfile(ProfileItem item) {
        SQLiteDatabase db = this.getWritableDatabase();
        String sql = "update profile set username = ?, token= ?, "
        		+ "password = ?"
        		+ ", phone= ?, "
        		+ "discount= ?, "
        		+ "bonus= ?, "
        		+ "codetype= ?, "
        		+ "codevalue= ?"
        		+ " where _id=? ";

        db.execSQL(sql, new Object[]{
        		String.valueOf(item.getUsername()),
        		String.valueOf(item.getToken()),
        		String.valueOf(item.getPassword()),
        		String.valueOf(item.getPhone()),
        		String.valueOf(item.getDiscount()),
        		String.valueOf(item.getBonus()),
        		String.valueOf(item.getCodetype()),
        		String.valueOf(item.getCodevalue()),
        		String.valueOf(item.getId())});
    }
    
    public void deleteProfile() {
        SQLiteDatabase db = this.getWritableDatabase();
        db.execSQL("delete from profile");
    }
 
    /**
     * Deletes all profiles before inserting, so right after this call exactly one profile row
     * exists; firstname is not written.
     */
    public void createProfile(ProfileItem item) {
        SQLiteDatabase db = this.getWritableDatabase();
        db.execSQL("delete from profile");
        String sql = "insert into profile (username,token,sex,phone,password,discount,birthday, codetype,codevalue,bonus) values"
			+ "(?,?,?,?,?,?,?,?,?,?)"
        	;

        db.execSQL(sql, new Object[]{
				String.valueOf(item.getUsername()),
    			String.valueOf(item.getToken()),
    			String.valueOf(item.getSex()),
    			String.valueOf(item.getPhone()),
    			String.valueOf(item.getPassword()),
    			String.valueOf(item.getDiscount()),
    			String.valueOf(item.getBirthday()),
    			String.valueOf(item.getCodetype()),
    			String.valueOf(item.getCodevalue()),
    			String.valueOf(item.getBonus())});
    }
    
}
