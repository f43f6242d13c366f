/*
 * Builds an HTML upload page: a multipart form posting one file field to the "9*@TF" token, a link
 * to the "9*@UP" token, then the caller-set content, all under the title field.
 */
package com.android.carl.trans;

/**
 * 上传页类
 */

public final class
UploadPage {
	String title;
	String content;
	
	private static String inputTag(String type, String name, String value){
    	String input = "";
    	// A null value leaves out the value attribute, as for the file field.
    	if(value == null)
    		input = "<input type=\""+type+"\"  name=\""+name+"\">";
    	else
    		input = "<input type=\""+type+"\"  name=\""+name+"\"  value=\""+value+"\">";
    	return input;
    }
	public final String toHtml(){
		String theTitle = "<title>"+title+"</title>";
		String head = "<head>"+theTitle+"<meta http-equiv=\"content-type\" content=\"text/html; charset=UTF-8\"></head>";
		//上传表单
		String form = "<form action=\"9*@TF\" method=\"post\" enctype=\"multipart/form-data\" name=\"form1\">";
		String upload = inputTag("file", "Name", null);
		String submit = inputTag("submit", "submit", "上传");
		upload += submit;
		form += upload+"</form>";
		String upLink = "<p><a href=\"9*@UP\">返回上层</a></p>";
		String body = "<body>"+form+"<br>"+upLink+"<br>"+content+"</body>";
		return "<html>"+head+body+"</html>";
	}
}
