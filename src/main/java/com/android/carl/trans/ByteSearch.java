/*
 * Naive byte search that looks for a string's bytes inside a byte array, restarting one position
 * later on each mismatch and logging every matched step to standard output.
 */
package com.android.carl.trans;

/**
 * 二进制搜索
 */
public final class ByteSearch {
	public static int findBytes(String key,byte[] source){
		return findBytes(key, source, 0);
	}
	
	public static int findBytes(String key,byte[] source,int start){
		byte[] bkey = key.getBytes();
		int sourceLength = source.length;
		int keyLength = bkey.length;
		
		int i = 0;
		int j = 0;
		int keyLeft = keyLength;
		int sourceLeft = sourceLength - start;
		while(keyLeft > 0 && sourceLeft > 0){
			if(bkey[i] != source[start+j]){
				i = 0;
				start++;
				j = 0;
				keyLeft = keyLength;
				sourceLeft = sourceLength - start;
				continue;
			}
			i++;j++;keyLeft--;sourceLeft--;
			System.out.println("正在比较：匹配"+start +"    "+j);
			continue;			
		}
		print(i+"   "+keyLength);
		// Returns the match start, or -2 if the source ran out mid-match, or -1 otherwise. For
		// example, "ab" in "xab" gives 1, "abc" in "xab" gives -2, and an empty key gives start.
		start = i==keyLength? start:(i>0 && sourceLeft==0? -2:-1);
		
		return start;		
	}
	private static void print(Object o){
		System.out.println(o);
	}
}
