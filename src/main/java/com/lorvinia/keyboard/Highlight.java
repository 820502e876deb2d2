package com.lorvinia.keyboard;

/**
 * Wraps search matches in a red HTML font tag for display in rich-text views.
 */
public class Highlight {
	
	/**
	 * 拼音标红
	 * @param text text
	 * @param searchWord 文句
	 * @return HTML元素
	 */
	public String contrastSameSpell(String text,String searchWord){
		// Nothing is changed unless the search word occurs at least once.
		int indexb = text.indexOf(searchWord) ;
		if(indexb!=-1 && !searchWord.isEmpty()){//查询条件高亮显示
			// Replaces every occurrence, not only the first one found.
			text = text.replace(searchWord, "<font color=\"#ff0000\">"+searchWord+"</font>") ;
		}
		return text ;
	}
	
	/**
	 * 标题拼音标红
	 * @param cllitle title
	 * @param seaTitle 句串
	 * @param temp 句串
	 * @return HTML元素
	 */
	public String contarstPySz(String cllitle ,String seaTitle,String temp){
		int indexb = seaTitle.indexOf(temp) ;
		
		int maxindex = cllitle.length() ;
		int length = temp.length() ;
		
		boolean isRed = indexb != -1 & maxindex >= length ;
		
		if(isRed){
			String ret = cllitle.substring(0, indexb) ;
			String red = cllitle.substring(indexb, length+indexb) ;
			red = "<font color=\"#ff0000\">"+red+"</font>" ;
			ret+=red ;
			// The tail is added only if characters remain after the match.
			if(indexb+length < maxindex){
				ret+=cllitle.substring(indexb+length) ;
			}
			return ret ;
		}
		return cllitle ;
	}
}
