/*
 * Holds the profile fields returned by one of four third-party providers, each provider using its
 * own subset of the fields. Each constructor fills one subset and leaves the rest null.
 * getJsonObject writes the same subset out as JSON, keyed by the names ThiPartyDBHelper uses for
 * its columns.
 */
package com.milelio.syb.logic.user;

import com.milelio.syb.util.json.JSONException;
import com.milelio.syb.util.json.JSONObject;

public class ThirdPartyInfo{
	public String location;//用户所在地
	public String screen_name;//微博昵称
	public String user_id;
	public String gender;//性别
	public String nick;
	public String birth_year;//出生年
	public String birth_month;	//出生月
	public String birth_day;	//出生日
	public String country_code;	//国家代码
	public String province_code;//省份代码
	public String city_code;	//地区代码 
	public String sex;	//性别
	public String name;
	public String birthday;
	public String country;
	public String province;
	public String city;
	public String hometown;
	/**
	 * Used for from 1. The overloads differ only by argument count: four, nine, seven and six
	 * strings.
	 */
	public ThirdPartyInfo(String user_id,String screen_name,String location,String gender){
		this.user_id=user_id;
		this.screen_name=screen_name;
		this.location=location;
		this.gender=gender;
	}
	public ThirdPartyInfo(String user_id,String nick,String birth_year,String birth_month,String birth_day,String country_code,String province_code,
			String city_code,String sex){
		this.user_id=user_id;
		this.nick=nick;
		this.birth_year=birth_year;
		this.birth_month=birth_month;
		this.birth_day=birth_day;
		this.country_code=country_code;
		this.province_code=province_code;
		this.city_code=city_code;
		this.sex=sex;
	}
	public ThirdPartyInfo(String user_id,String name,String birthday,String country,
			String province,String city,String sex){
		this.user_id=user_id;
		this.name=name;
		this.birthday=birthday;
		this.country=country;
		this.province=province;
		this.city=city;
		this.sex=sex;
	}
	/**
	 * Used for from 4. Like the seven-argument form it sets name, birthday, city and sex, but
	 * hometown takes the place of country and province.
	 */
	public ThirdPartyInfo(String user_id,String name,String birthday,String hometown,String city,String sex){
		this.user_id=user_id;
		this.name=name;
		this.birthday=birthday;
		this.hometown=hometown;
		this.city=city;
		this.sex=sex;
	}
	/**
	 * user_id is never written, and a from outside 1 to 4 yields an empty object. Example: from 4
	 * puts five keys, which are name, birthday, hometown, city and sex.
	 */
	public JSONObject getJsonObject(int from) throws JSONException{
		JSONObject json = new JSONObject();
		switch(from){
		case 1:
			json.put("screen_name", screen_name);
			json.put("location", location);
			json.put("gender", gender);
			break;
		case 2:
			json.put("nick", nick);
			json.put("birth_year", birth_year);
			json.put("birth_month", birth_month);
			json.put("birth_day", birth_day);
			json.put("country_code", country_code);
			json.put("province_code", province_code);
			json.put("city_code", city_code);
			json.put("sex", sex);
			break;
		case 3:
			json.put("name", name);
			json.put("birthday", birthday);
			json.put("country", country);
			json.put("province", province);
			json.put("city", city);
			json.put("sex", sex);
			break;
		case 4:
			json.put("name", name);
			json.put("birthday", birthday);
			json.put("hometown", hometown);
			json.put("city", city);
			json.put("sex", sex);
			break;
		}
	return json;
	
	}
}
