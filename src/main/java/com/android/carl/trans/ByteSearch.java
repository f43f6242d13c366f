package com.android.carl.trans;

/**
 * 二进制搜索
 */
public final class ByteSearch {
	public static int findBytes(String key,byte[] source){
		int start = 0;
		return findBytes(key, source, start);
	}
	
	public static int findBytes(String key,byte[] source,int start){
		byte[] bkey = key.getBytes();
		int skey = source.length;
		int sabc = bkey.length;
		
		int i = 0;
		int j = 0;
		int nrmn = sabc;
		int drmn = skey - start;
		while(nrmn > 0 && drmn > 0){
			if(bkey[i] != source[start+j]){
				i = 0;
				start++;
				j = 0;
				nrmn = sabc;
				drmn = skey - start;
				continue;
			}
			i++;j++;nrmn--;drmn--;
			String s1 = "正在比较：匹配"+start +"    "+j;
			System.out.println(s1);
			continue;			
		}
		s(i+"   "+sabc);
		start = i==sabc? start:(i>0 && drmn==0? -2:-1);
		
		return start;		
	}
	private static void s(Object o){
		System.out.println(o);
	}
}
