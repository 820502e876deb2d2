/*
 * Maps keypad digits to letter groups and combines them. getArrary gives the letters for a key,
 * getArraryStrs joins a new key's letters with the earlier combinations, and getArraryStr turns
 * combinations into OR'ed LIKE clauses on cractPyjx.
 */
package com.lorvinia.keyboard;

public class Logogram {
	
	// 字母数字
	static public String [][] spell = 
		new String[][]{{},{}, {"a","b","c"}, {"d","e","f"}, 
			{"g","h","i"}, {"j","k","l"}, {"m","n","o"},
			{"p","q","r","s"}, {"t","u","v"}, {"w","x","y","z"}, 
			{"p","q","r","s"}, {"t","u","v"}, {"w","x","y","z"}};
	
	// 检索字符串
	String earchSpell = "" ;
	
	public void logogram(int key){
	}

	public String[] getArrary(int key){
		return spell[key] ;
	}
	
	/**
	 * 键盘字符匹配
	 * @param keyArr 键盘拼音
	 * @return 数据库LIKE句串
	 */
	public String getArraryStr(String[] keyArr){
		String si = "" ;
		if(keyArr != null){
			for(String str : keyArr){
				if(str != null){
					// Each clause starts with " or ", so the result is empty for null or empty
					// input.
					si+=" or cractPyjx like '%"+str+"%'" ;
				}
			}
		}
		return si ;
	}
	
	/**
	 * 键盘字符匹配
	 * @param keya 上一次键盘拼音组合
	 * @param keyb 此次新增的拼音
	 * @return 键盘拼音组合
	 */
	public String[] getArraryStrs(String[] keya,String[] keyb){
		String si = "" ;
		if(null==keya){
			for (String strb : keyb) {
				si = si+strb+"," ;
			}
		}else{
			// The new letter goes in front: keya {a,b} and keyb {d,e} give da, db, ea, eb.
			for(String ty : keyb){
				for (String str : keya) {
					si+=ty+str+","; 
				}
			}
		}
		if(null!=si&&!"".equals(si)){
			si = si.substring(0, si.length()-1) ;
		}else{
			return null ;
		}
		return si.split(",") ;
	} 
	
}
