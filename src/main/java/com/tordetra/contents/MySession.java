/*
 * Keeps the signed-in user's profile in one process-wide object and mirrors it into
 * SharedPreferences, along with other app flags and small lookup tables kept in the same
 * preferences. initialize must run first: it stores the SharedPreferences handle and loads the
 * profile fields from keys prefixed "wgs.session.", and every later method that reads or writes
 * storage goes through that handle. login and logout change the in-memory fields and then call
 * saveToPreference to write them back, while the getters return the in-memory copy. Cookies and
 * the index tables exist only as delimited strings in preferences and are parsed again on each
 * read.
 */
package com.tordetra.contents;

import android.content.Context;
import android.content.SharedPreferences;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import com.tordetra.bean.User;
import com.tordetra.bean.UserCookie;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class MySession {

	/**
	 * Created lazily by getInstance and never reset, so the same object and its prefs handle last
	 * for the whole process.
	 */
	private static MySession instance;
	/**
	 * Before initialize the String profile fields are null; logout later sets every field back to
	 * 0, "" or true, the same defaults initialize reads with, so a logged-out session and a fresh
	 * install look alike.
	 */
	private int userId = 0;
	private String userName;
	private String token;
	private int userSex = 0 ;
	private String userBirthday;
	private String userAvatar;
	private int userScore = 0;
	private String userPhone ;
	private boolean newPeople = true;
	private String cookie;
	private String userInviteCode ;

	private String loginFlag;
	
	/**
	 * Set only in initialize; every method that reads or writes storage dereferences it, so
	 * initialize has to be called before any of them.
	 */
	private SharedPreferences prefs;
	
	/**
	 * synchronized so two threads making the first call at the same moment still end up sharing
	 * one instance.
	 */
	public static synchronized MySession getInstance() {
		if (instance == null)
			instance = new MySession();
		return instance;
	}
	
	/**
	 * Copies ten profile fields from the User, then persists all of them through saveToPreference;
	 * isLogin turns true only if the User carried a non-empty token. Stored cookies are left as
	 * they are.
	 */
	public void login(User user){
		this.userId = user.getUserId();
		this.userName = user.getUserName();
		this.token = user.getToken();
		this.userSex = user.getUserSex() ;
		this.userBirthday = user.getUserBirthday();
		this.userAvatar = user.getUserAvatar();
		this.userScore = user.getUserScore();
		this.userPhone = user.getUserPhone();
		this.newPeople = user.isNewPeople();
		this.userInviteCode = user.getUserInviteCode();
		saveToPreference();
	}
	
	/**
	 * Fields are reset before saveToPreference so the stored keys receive the empty values too.
	 * cleanCookie empties only the stored cookie string; cookies held by the WebView are cleared
	 * separately through removeCookie.
	 */
	public void logout(){
		this.userId = 0;
		this.userName = "";
		this.token = "";
		this.userSex = 0;
		this.userBirthday = "";
		this.userAvatar="";
		this.userScore = 0;
		this.userPhone = "";
		this.newPeople = true;
		this.userInviteCode = "";
		cleanCookie();
		saveToPreference();
	}
	/**
	 * Writes an empty string rather than removing the key, which getUserCookie then reads back as
	 * an empty list.
	 */
	private void cleanCookie() {
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString("userCookie", "");
		editor.commit();
	}

	/**
	 * Clears every cookie held by the WebView CookieManager. CookieSyncManager.createInstance has
	 * to run before CookieSyncManager.getInstance, which otherwise throws IllegalStateException;
	 * sync then flushes the removal from memory to storage.
	 */
	public void removeCookie(Context mContext) {
		CookieSyncManager.createInstance(mContext);
		CookieManager cookieManager = CookieManager.getInstance();
		cookieManager.removeAllCookie();
		CookieSyncManager.getInstance().sync();
	}
	
	/**
	 * Writes all ten profile fields under the same keys initialize reads. commit writes
	 * synchronously, so the values are stored when it returns; the method shares the instance lock
	 * with initialize, so a save and a load do not interleave.
	 */
	private synchronized void saveToPreference() {
		SharedPreferences.Editor editor = prefs.edit();
		editor.putInt("wgs.session.userId", this.userId);
		editor.putString("wgs.session.userName", this.userName);
		editor.putString("wgs.session.token", this.token);
		editor.putInt("wgs.session.userSex", this.userSex);
		editor.putString("wgs.session.userBirthday", this.userBirthday);
		editor.putString("wgs.session.userAvatar",this.userAvatar);
		editor.putInt("wgs.session.userScore",this.userScore );
		editor.putString("wgs.session.userPhone",this.userPhone );
		editor.putBoolean("wgs.session.newPeople", this.newPeople);
		editor.putString("wgs.session.userInviteCode", this.userInviteCode);
		editor.commit();
	}

	/**
	 * Decides from the token alone: null (before initialize) and "" (after logout or on a fresh
	 * install) both count as logged out.
	 */
	public boolean isLogin() {
		return getToken() != null && !"".equals(getToken());
	}
	
	/**
	 * The handle kept here serves every later read and write; each default used below matches the
	 * value logout resets that field to.
	 */
	public synchronized void initialize(SharedPreferences prefs) {
		this.prefs = prefs;
		this.userId = prefs.getInt("wgs.session.userId", 0);
		this.userName = prefs.getString("wgs.session.userName", "");
		this.token = prefs.getString("wgs.session.token", "");
		this.userSex = prefs.getInt("wgs.session.userSex",0);
		this.userBirthday = prefs.getString("wgs.session.userBirthday", "");
		this.userAvatar = prefs.getString("wgs.session.userAvatar", "");
		this.userScore = prefs.getInt("wgs.session.userScore", 0);
		this.userPhone = prefs.getString("wgs.session.userPhone", "");
		this.newPeople = prefs.getBoolean("wgs.session.newPeople", true);
		this.userInviteCode = prefs.getString("wgs.session.userInviteCode", "");
	}
  /**
   * Writes the given values plus the current in-memory token straight to preferences without
   * touching the fields, so the getters keep returning the old values until initialize loads them
   * again. The invite-code key is not written and keeps whatever it held.
   */
  public void updateUser(int userId,String userName,int userSex,String userBirthady,
		  String userAvatar,int userScore,String userPhone,boolean newPeople){

	  SharedPreferences.Editor editor = prefs.edit();
	  editor.putInt("wgs.session.userId", userId);
	  editor.putString("wgs.session.userName",userName);
	  editor.putString("wgs.session.token", this.token);
	  editor.putInt("wgs.session.userSex", userSex);
	  editor.putString("wgs.session.userBirthday",userBirthady);
	  editor.putString("wgs.session.userAvatar",userAvatar);
	  editor.putInt("wgs.session.userScore", userScore);
	  editor.putString("wgs.session.userPhone", userPhone);
	  editor.putBoolean("wgs.session.newPeople", newPeople);
	  editor.commit();
  }
	public String getUserName() {
		return userName;
	}

	public String getToken() {
		return token;
	}

	public int getUserId() {
		return userId;
	}

	public int getUserSex() {
		return userSex;
	}

	public String getUserBirthday() {
		return userBirthday;
	}

	public String getUserAvatar() {
		return userAvatar;
	}

	public int getUserScore() {
		return userScore;
	}

	public String getUserPhone() {
		return userPhone;
	}

	public boolean isNewPeople() {
		return newPeople;
	}

	public String getUserInviteCode() {
		return userInviteCode;
	}

	public boolean isFirst(){

		// Defaults to true when the key was never written, so a first launch reads true until
		// setIsFirst(false) is committed.
		boolean isFirst = prefs.getBoolean("isFirst", true);
		return isFirst;	
	}
	
	public void setIsFirst(boolean isFirst){
		SharedPreferences.Editor editor = prefs.edit();
		editor.putBoolean("isFirst", isFirst);
		editor.commit();	
	 }
	
	public String loginFlag(){
		
		// Read from storage on every call; returns "" when setLoginFlag has never been called.
		String isloginFlag = prefs.getString("loginFlag","");
		return isloginFlag;	
	}
	
	public void setLoginFlag(String flag){
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString("loginFlag", flag);
		editor.commit();	
	 }
	
	/**
	 * Parses the format written by setUserCookie. String.split drops trailing empty pieces, so the
	 * final ';' yields no empty cookie. A field stored as "key=" with nothing after it reads back
	 * as an empty string. Values holding ',', ';' or '=' do not read back intact.
	 * Unknown keys are skipped.
	 */
	public ArrayList<UserCookie> getUserCookie(){
		
		String usercookie = prefs.getString("userCookie","");
	    ArrayList<UserCookie> userCookies = new ArrayList<UserCookie>() ;
		if(usercookie != null && !"".equals(usercookie)){
			// stored as "name=..,value=..,domain=..,maxAge=..,path=..;" per cookie
			String[] cooks = usercookie.split(";");
			for(int j = 0;j < cooks.length;j++){
				UserCookie userCookie = new UserCookie();
				String[] keysvalue = cooks[j].split(",");
				for(int i = 0;i < keysvalue.length;i++){
					String key = keysvalue[i].split("=", -1)[0];
					String value = keysvalue[i].split("=", -1)[1];
					if("name".equals(key)){
						userCookie.setName(value);
					}else if("value".equals(key)){
						userCookie.setValue(value);
					}else if("domain".equals(key)){
						userCookie.setDomain(value);
					}else if("maxAge".equals(key)){
						userCookie.setMaxAge(value);
					}else if("path".equals(key)){
						userCookie.setPath(value);
					}
				}// end for
				// Each ';'-separated piece adds one UserCookie, even a piece whose keys all failed
				// to match, whose fields then stay unset.
				userCookies.add(userCookie);
			}// end for
		}
		return userCookies;
	}

	/**
	 * Example: one cookie with name a, value b, domain d, maxAge 60 and path / is stored as
	 * "name=a,value=b,domain=d,maxAge=60,path=/;". A null field is written as the text null by
	 * string concatenation, and an empty list stores "".
	 */
	public void setUserCookie(ArrayList<UserCookie> mUserCookies){

		SharedPreferences.Editor editor = prefs.edit();
		String cookie = "";
		if(mUserCookies.size() > 0 ){
			for (int i = 0; i < mUserCookies.size(); i++){
				String name = mUserCookies.get(i).getName();
				String value = mUserCookies.get(i).getValue();
				String domain = mUserCookies.get(i).getDomain();
				String maxAge = mUserCookies.get(i).getMaxAge();
				String path = mUserCookies.get(i).getPath();
				cookie = cookie + "name="+name+",value="+value+",domain="+domain+",maxAge="+maxAge+",path="+path+";";
			}
			editor.putString("userCookie", cookie);
		}else{
			editor.putString("userCookie", "");
		}
		editor.commit();
	}

	/**
	 * 获取订阅数
	 * @return
	 */
	public int getFollowNum(){
		// Returns 0 when setFollowNum has never been called.
		int followNum = prefs.getInt("followNum",0);
		return followNum;
	}

	/**
	 * 设置关注数
	 * @param count
	 */
	public void setFollowNum(int count){
		SharedPreferences.Editor editor = prefs.edit();
		editor.putInt("followNum", count);
		editor.commit();
	}

	/**
	 * 获取我的个人名片存储索引
	 * @return
	 */
	public int getPersonIndex(){
		int personIndex = prefs.getInt("personIndex",0);
		return personIndex;
	}

	/**
	 * 设置个人名片存储索引
	 * @param count
	 */
	public void setPersonIndex(int count){
		SharedPreferences.Editor editor = prefs.edit();
		editor.putInt("personIndex", count);
		editor.commit();

	}

	/**
	 * 获取个人名片id
	 * @return
	 */
	public String getPersonId(String key){

		// Parses the comma-separated index=value pairs appended by setPersonId into a map. A later
		// pair for the same index overwrites an earlier one, so "1=a,2=b,1=c," yields "c" for key
		// "1"; returns null when the key is absent or nothing is stored.
		String personIdString = prefs.getString("personIds", "");
		HashMap<String ,String> kvMap = new HashMap<String , String>();
		if(personIdString != null && !"".equals(personIdString)){
			String[] kvs = personIdString.split(",");
			for(int i = 0;i < kvs.length;i++){
				String[] keyvalues = kvs[i].split("=");
				kvMap.put(keyvalues[0], keyvalues[1]);
			}
		}
		String pId = kvMap.get(key);
		return pId;
	}

	/**
	 * 设置个人名片id
	 * @param index
	 * @param wxId
	 */
	public void setPersonId(String index,String wxId){

		String personIdString = prefs.getString("personIds", "");
		// Appends without checking for an existing pair, so repeated calls for one index grow the
		// string, and reads keep the last pair.
		personIdString = personIdString+index+"="+wxId+",";
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString("personIds", personIdString);
		editor.commit();
	}

	/**
	 * 获取微信索引值
	 * @return
	 */
	public int getNexusIndex(){
		int nexusIndex = prefs.getInt("nexusIndex",0);
		return nexusIndex;
	}

	/**
	 * 设置微信索引值
	 * @param count
	 */
	public void setNexusIndex(int count){
		SharedPreferences.Editor editor = prefs.edit();
		editor.putInt("nexusIndex", count);
		editor.commit();

	}

	/**
	 * 获取微信存储索引
	 * @return
	 */
	public String getNexusId(String key){

		// Same parsing and last-pair-wins rule as getPersonId, applied to the nexusIds key.
		String nexusIdString = prefs.getString("nexusIds", "");
		HashMap<String ,String> kvMap = new HashMap<String , String>();
		if(nexusIdString != null && !"".equals(nexusIdString)){
			String[] kvs = nexusIdString.split(",");
			for(int i = 0;i < kvs.length;i++){
				String[] keyvalues = kvs[i].split("=");
				kvMap.put(keyvalues[0], keyvalues[1]);
			}
		}
		String nId = kvMap.get(key);
		return nId;
	}

	/**
	 * 设置微信存储索引
	 * @param index
	 * @param nexId
	 */
	public void setNexusId(String index,String nexId){

		String nexusIdString = prefs.getString("nexusIds", "");
		// Appends like setPersonId; an index written twice keeps both pairs in the string until
		// removeNexusId rebuilds it.
		nexusIdString = nexusIdString+index+"="+nexId+",";
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString("nexusIds", nexusIdString);
		editor.commit();
	}

	/**
	 * 设置index=type
	 * @param index
	 * @param type
     */
	public void setNexType(String index,String type){

		String nexTypeString = prefs.getString("nexType", "");
		// Stored under its own key, nexType, separate from nexusIds, using the same index=value,
		// format.
		nexTypeString = nexTypeString+index+"="+type+",";
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString("nexType", nexTypeString);
		editor.commit();
	}

	/**
	 * 获取index=type
	 * @return
	 */
	public String getNexType(String key){

		String nexTypeString = prefs.getString("nexType", "");
		HashMap<String ,String> kvMap = new HashMap<String , String>();
		if(nexTypeString != null && !"".equals(nexTypeString)){
			String[] kvs = nexTypeString.split(",");
			for(int i = 0;i < kvs.length;i++){
				String[] keyvalues = kvs[i].split("=");
				kvMap.put(keyvalues[0], keyvalues[1]);
			}
		}
		// Returns null when no pair for the key was stored.
		String nexType = kvMap.get(key);
		return nexType;
	}

	/**
	 * 清除个人名片存储
	 */
	public void clearPersonId(){
		// Writes "" instead of removing the key; only personIds is emptied.
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString("personIds", "");
		editor.commit();

	}

	/**
	 * 清除微信存储
     */
	public void clearNexId(){
		// Only nexusIds is emptied; pairs stored under nexType remain.
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString("nexusIds", "");
		editor.commit();
	}

	/**
	 * 删除订阅
	 * @param index
	 * @param nexId
     */
	public void removeNexusId(String index,String nexId){

		String nexusIdString = prefs.getString("nexusIds", "");
		HashMap<String ,String> kvMap = new HashMap<String , String>();
		if(nexusIdString != null && !"".equals(nexusIdString)){
			String[] kvs = nexusIdString.split(",");
			for(int i = 0;i < kvs.length;i++){
				String[] keyvalues = kvs[i].split("=");
				kvMap.put(keyvalues[0], keyvalues[1]);
			}
		}
		// Removing an index that is not present leaves the map unchanged, but the string below is
		// still rewritten.
		kvMap.remove(index);
		// Rebuilt from the HashMap, so pairs come out in hash order rather than insertion order
		// and duplicate pairs collapse to one. Example: "1=a,2=b,1=c," with index "2" becomes
		// "1=c,".
		String mapString = "";
		Set<Map.Entry<String , String>> entries = kvMap.entrySet();
		for(Iterator<Map.Entry<String , String>> iterator = entries.iterator();iterator.hasNext();){
			Map.Entry<String , String> entry = iterator.next();
			String key = entry.getKey();
			String value = entry.getValue();
			mapString = mapString + key +"="+ value+ ",";
		}

		SharedPreferences.Editor editor = prefs.edit();
		editor.putString("nexusIds", mapString);
		editor.commit();
	}

	/**
	 * 删除类型
	 * @param index
	 */
	public void removeNexusType(String index){

		// Same read, remove and rebuild steps as removeNexusId, applied to nexType; the nexusIds
		// pair for the same index needs its own removal.
		String nexTypeString = prefs.getString("nexType", "");
		HashMap<String ,String> kvMap = new HashMap<String , String>();
		if(nexTypeString != null && !"".equals(nexTypeString)){
			String[] kvs = nexTypeString.split(",");
			for(int i = 0;i < kvs.length;i++){
				String[] keyvalues = kvs[i].split("=");
				kvMap.put(keyvalues[0], keyvalues[1]);
			}
		}
		kvMap.remove(index);
		String mapString = "";
		Set<Map.Entry<String , String>> entries = kvMap.entrySet();
		for(Iterator<Map.Entry<String , String>> iterator = entries.iterator();iterator.hasNext();){
			Map.Entry<String , String> entry = iterator.next();
			String key = entry.getKey();
			String value = entry.getValue();
			mapString = mapString + key +"="+ value+ ",";
		}

		SharedPreferences.Editor editor = prefs.edit();
		editor.putString("nexType", mapString);
		editor.commit();
	}

	/**
	 * 删除名片
	 * @param index
	 * @param nexId
     */
	public void removePersonId(String index,String nexId){

		// Same read, remove and rebuild steps as removeNexusId, applied to personIds, with the
		// same hash-order output.
		String personIdString = prefs.getString("personIds", "");
		HashMap<String ,String> kvMap = new HashMap<String , String>();
		if(personIdString != null && !"".equals(personIdString)){
			String[] kvs = personIdString.split(",");
			for(int i = 0;i < kvs.length;i++){
				String[] keyvalues = kvs[i].split("=");
				kvMap.put(keyvalues[0], keyvalues[1]);
			}
		}
		kvMap.remove(index);
		String mapString = "";
		Set<Map.Entry<String , String>> entries = kvMap.entrySet();
		for(Iterator<Map.Entry<String , String>> iterator = entries.iterator();iterator.hasNext();){
			Map.Entry<String , String> entry = iterator.next();
			String key = entry.getKey();
			String value = entry.getValue();
			mapString = mapString + key +"="+ value+ ",";
		}

		SharedPreferences.Editor editor = prefs.edit();
		editor.putString("personIds", mapString);
		editor.commit();
	}

	/**
	 * 获取我的加载状态
	 * @return
	 */
	public boolean isLoadMy(){
		// Defaults to false when the key was never written.
		boolean isLoad = prefs.getBoolean("isLoadMy", false);
		return isLoad;
	}

	/**
	 * 设置我的加载状态
	 * @param isLoad
     */
	public void setIsLoadMy(boolean isLoad){
		SharedPreferences.Editor editor = prefs.edit();
		editor.putBoolean("isLoadMy", isLoad);
		editor.commit();
	}


	/**
	 * 获取新消息状态
	 * @return
     */
	public boolean hasNewMessage(){
		// Defaults to false until setHasNewMessage(true) is committed.
		boolean hasNew = prefs.getBoolean("newMessage", false);
		return hasNew;
	}

	/**
	 * 设置消息状态
	 * @param hasNew
     */
	public void setHasNewMessage(boolean hasNew){
		SharedPreferences.Editor editor = prefs.edit();
		editor.putBoolean("newMessage", hasNew);
		editor.commit();
	}

	/**
	 * 获取底部菜单
	 * @return
     */
	public String gethomeTabs(){
		// Returns the stored string as is, "" when unset; no parsing happens here.
		String homeTabs = prefs.getString("homeTabs", "");
		return homeTabs;
	}

	/**
	 * 设置底部菜单
	 * @param homeTabs
     */
	public void setHomeTabs(String homeTabs){
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString("homeTabs", homeTabs);
		editor.commit();
	}

	/**
	 * 获取本地id
	 * @return
     */
	public String getLocalUUID(){
		// Returns "" until setLocalUUID stores a value; nothing here generates one.
		String uuid = prefs.getString("localUUID", "");
		return uuid;
	}

	/**
	 * 设置本地id
	 * @param uuid
     */
	public void setLocalUUID(String uuid){
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString("localUUID", uuid);
		editor.commit();
	}


	/**
	 * 获取购物码
	 * @return
     */
	public String getBuyInviteCode(){
		// Returns "" when setBuyInviteCode has never been called.
		String buyInviteCode = prefs.getString("buyInviteCode", "");
		return buyInviteCode;
	}

	/**
	 * 设置购物码
	 * @param code
     */
	public void setBuyInviteCode(String code){
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString("buyInviteCode", code);
		editor.commit();
	}


}
