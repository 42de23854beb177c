package com.valvatia.util.cache;

import com.valvatia.BSConfig;

import java.io.BufferedWriter;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.util.Iterator;
import java.util.LinkedList;

/**
 * This IByteCache profiling class can be used in place of StaticByteCache to collect and record the tokens used by an
 * application.  Every "n"(default = 250k, property XmlWriterProfileFreq in KB) characters requested, a list of the
 * "m"(default = 250, property XmlWriterProfileSize) tokens with the most written characters is generated.  The file is
 * written to ../logs/bcprofile.txt.  At the end of the profile listing, an effectiveness summary is given which reflects
 * the percentage of characters written from the cache.
 *
 * After the profile listing, a file named ../config/bcprofile.tokens containing the tokens that have been profiled
 * is written.  StaticByteCache loads this file when it initializes, so it should be inspected to
 * determine if any undesired tokens exist.  Any and all undesired tokens should be removed.
 */
public class ByteCacheProfiler implements IByteCache {
	/**
	 * Relative to the working directory; each profile run overwrites this file and the tokens
	 * file.
	 */
	public static final String bcProfile = "../logs/bcprofile.txt";
	private ObjectCache oc = new ObjectCache(new DefaultCachePolicy());
	private long totChars = 0L;
	private int maxProfSize;
	private long profBytes;

	public ByteCacheProfiler() {
		initCache();
	}

	public byte[] get(String token) {
		// Every requested character counts, whether it is a hit or a miss. Crossing profBytes
		// writes a profile and restarts the count, but cached tokens and their hits are kept.
		totChars += token.length();
		if (totChars >= profBytes) {
			profileCache();
			initCache();
		}
		byte[] retVal = (byte[]) oc.get(token);
		if (retVal == null) {
			// The first request for a token is a miss. Its bytes, in the platform default charset,
			// are kept for one hour (3600000 ms).
			retVal = token.getBytes();
			oc.put(token, retVal, 3600000L);
		}
		return retVal;
	}

	public void put(String token) {
		oc.put(token, token.getBytes(), 3600000L);
	}

	public int getCacheSize() {
		return oc.getCacheSize();
	}

	public void resetCache() {
		if (oc != null) {
			oc.clear();
			initCache();
		}
	}

	/**
	 * Initialize the profiling environment
	 */
	private void initCache() {
		Integer profSize = BSConfig.getPropertyInt("XmlWriterProfileSize");
		if (profSize == null) {
			maxProfSize = 250;
		}
		else {
			maxProfSize = profSize.intValue();
		}

		// The frequency is in KB: a value of 100 gives 102400 characters. Unset gives 256000,
		// which is 250 KB.
		Integer profFreq = BSConfig.getPropertyInt("XmlWriterProfileFreq");
		if (profFreq == null) {
			profBytes = 256000;
		}
		else {
			profBytes = profFreq.longValue() * 1024L;
		}
		totChars = 0L;

	}

	/**
	 * Generate a profile of the size defined (maxProfSize) using a linked list constructed by finding the
	 * items with the most written characters.  Write this profile listing and a holding file for the profiled
	 * tokens
	 */
	private void profileCache() {
		// Read before the scan, because each getCacheEntry call below also counts as a hit.
		long totHits = ObjectCache.getTotalHits(false);
		boolean listEmpty = true;
		Iterator iterator = oc.getCacheKeySet().iterator();
		LinkedList topHits = new LinkedList();
		while (iterator.hasNext()) {
			String strKey = (String) iterator.next();
			CacheEntry cachedOutput = oc.getCacheEntry(strKey);
			boolean placed = listEmpty;
			if (listEmpty) {
				topHits.addFirst(cachedOutput);
				listEmpty = false;
			}
			// Insertion by characters written (length times hits), largest first, capped at
			// maxProfSize entries.
			for (int i=0; i<topHits.size(); i++) {
				CacheEntry ceTop = (CacheEntry) topHits.get(i);
				String strObjTop = new String((byte[]) ceTop.getDataNoHit());
				long totLenTop = strObjTop.length() * ceTop.getHits(false);

				String strObjCur = new String((byte[]) cachedOutput.getDataNoHit());
				long totLenCur = strObjCur.length() * cachedOutput.getHits(false);
				if (totLenCur > totLenTop) {
					topHits.add(i, cachedOutput);
					if (topHits.size() > maxProfSize) {
						topHits.removeLast();
					}
					placed = true;
					break;
				}
			}
			if (!placed && topHits.size() < maxProfSize) {
				topHits.addLast(cachedOutput);
			}
		}
		long cumHits = 0L;
		long cumChars = 0L;
		long cumCharsMissed = 0L;
		PrintWriter writerProf = null;
		PrintWriter writerTok = null;
		try {
			writerProf = new PrintWriter(new BufferedWriter(new FileWriter(bcProfile)));
			writerTok = new PrintWriter(new BufferedWriter(new FileWriter("../config/bcprofile.tokens")));
			writerProf.println("ByteCache Totals - Size:"+getCacheSize()+" Hits:"+totHits+" Misses:"+ObjectCache.getTotalMisses(false)+" Chars written:"+totChars);
			for (int i=0; i<topHits.size(); i++) {
				CacheEntry ce = (CacheEntry) topHits.get(i);
				String strObj = new String((byte[]) ce.getDataNoHit());
				long hits = ce.getHits(false);
				long ioLen = strObj.length() * hits;
				// Percentages use integer division, so they are truncated.
				long pcent = (hits * 100) / totHits;
				cumHits += hits;
				long cumPcent = (cumHits * 100) / totHits;
				long ioPcent = (ioLen * 100) /totChars;
				cumChars += ioLen;
				cumCharsMissed += strObj.length();
				long cumIOPcent = (cumChars * 100) /totChars;
				writerProf.println(((i + 1) + " Object:'") + strObj + "'");
				writerProf.println("Hits:"+hits+" %:"+pcent+" Cum%:"+cumPcent+" Len:"+ioLen+" IO%:"+ioPcent+" CumIO%:"+cumIOPcent);
				// Tokens with newlines are framed with their length so
				// StaticByteCache.loadTokenFile can read them back in one fixed-size read. The end
				// marker follows the last character on the same line.
				if (strObj.indexOf('\n') != -1) {
					writerTok.println("##ML-BEG:"+strObj.length());
					writerTok.print(strObj);
					writerTok.println("##ML-END");
				}
				else {
					writerTok.println(strObj);
				}
			}
			// Each listed token counts its length once as written directly. Example: a 5-char
			// token with 10 hits gives 50 from cache and 5 direct, so effectiveness is 5000/55 =
			// 90.
			long profChars = cumChars + cumCharsMissed;
			long effPcent = (cumChars* 100) / profChars;
			writerProf.println("ByteCache Profile Summary - Depth:"+topHits.size()+" Total Chars Written:"+profChars+" Chars Written from Cache:"+cumChars+" Chars Written Directly:"+cumCharsMissed+" Effectiveness:"+effPcent);
		}
		catch(Exception e) {
			System.out.println("ByteCacheProfiler caught:"+e);
		}
		finally {
			if (writerProf != null) {
				writerProf.close();
			}
			if (writerTok != null) {
				writerTok.close();
			}
		}
	}

}
