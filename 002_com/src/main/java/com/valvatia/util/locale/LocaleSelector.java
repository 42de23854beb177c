package com.valvatia.util.locale;

import com.valvatia.BSConfig;
import com.valvatia.util.IXml;
import com.valvatia.util.StringUtil;
import com.valvatia.webapp.WebAppAccess;
import com.valvatia.webapp.engine.CurrentWebAppAccessStack;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * Utility for helping to figure out which Locale to use in a given situation.
 */
public class LocaleSelector {

  /**
   * Higher values mean closer matches; getClosestMatch keeps a candidate only if its level is
   * strictly greater, so this order matters.
   */
  private static final int NO_MATCH = 0;
  private static final int DEFAULT_MATCH = 1;
  private static final int LANGUAGE_MATCH = 2;
  private static final int COUNTRY_MATCH = 3;
  private static final int VARIANT_MATCH = 4;
  private static final String LOCALE_INFO_VARIABLE_NAME = "LocaleInfo";
  private static final String LOCALE_INFO_COUNTRY_ELEMENT = "Country";
  private static final String LOCALE_INFO_LANGUAGE_ELEMENT = "Language";
  private static final String LANGUAGE_JAPANESE = "ja";
  private static final String COUNTRY_JAPAN = "JP";

  /**
   * From a Collection of Locale objects, pick the closest match to a 
   * specified Locale.
   */
  public static Locale getClosestMatch(
    Locale locale, 
    Collection locales, 
    Locale defaultLocale) {

    Locale bestSoFar = null; 
    int bestMatchLevelSoFar = NO_MATCH;

    Iterator iterator = locales.iterator();
    while (iterator.hasNext()) {

      Locale compare = (Locale) iterator.next();
      int matchLevel = getMatchLevel(locale, compare, defaultLocale);
      // Strict > keeps the first of equally good candidates. The result is null when the
      // collection is empty or no entry beats NO_MATCH.
      if (matchLevel > bestMatchLevelSoFar) {
        bestSoFar = compare;
        bestMatchLevelSoFar = matchLevel;
      }
    }

    return bestSoFar;
  }
  /**
   * Perform the matching operation for an array of base names.  Return a 
   * list of the matching file file names for each such base name.
   */
  public static Collection getFileNamesForLocale(
    Collection fileNames, 
    Locale locale,
    Locale defaultLocale) {

   // A null default means the JVM default Locale.
   if (defaultLocale == null) {
      defaultLocale = Locale.getDefault();
    }

    /**
     * First, find the distinct set of base names.  This is necessary because,
     * of the variants of the file name that are based on locale, then base 
     * name itself is found amongst a group of file names that might be a 
     * single member of a large set of files.
     */
    List names = new LinkedList();
    // The Set collapses every file sharing a base name, so at most one name comes back per base
    // name. The output order follows HashSet iteration, not the input order.
    Set baseNames = new HashSet();

    Iterator iterator = fileNames.iterator();
    while (iterator.hasNext()) {

      String fileName = iterator.next().toString();
      String baseName = getBaseName(fileName);
      baseNames.add(baseName);
    }

    /**
     * Now, select the collection assignable to the specified Locale from 
     * the specific file names.
     */
    iterator = baseNames.iterator();

    while (iterator.hasNext()) {

      String baseName = (String)iterator.next();

      String match = 
        getMatchingFileName(baseName, fileNames, locale, defaultLocale);
      
      if (match != null) {
        names.add(match); 
      }
    }

    return names;
  }


  /**
   * Perform the matching operation for a single base name.  Return the best 
   * matching file name.
   */
  public static String getMatchingFileName(
    String baseName, 
    Collection fileNames, 
    Locale locale, 
    Locale defaultLocale) {

    if (defaultLocale == null) {
      defaultLocale = Locale.getDefault();
    }

    List candidates = getCandidates(baseName, locale, defaultLocale);

    Iterator iterator = candidates.iterator();    
    while (iterator.hasNext()) {

      String candidate = (String)iterator.next();
      // Candidates run from most to least specific, so the first one present is the best
      // available.
      if (fileNames.contains(candidate)) {
        return candidate;
      }
    }

    // The base name is always the last candidate, so null means neither it nor any localized form
    // is in fileNames.
    return null;
  }

  /**
   * Build the ordered list of candidate file names for a base name.
   */
  public static List getCandidates(
    String baseName, 
    Locale locale, 
    Locale defaultLocale) {

    // Example: base "page.xml", locale fr_CA and default en_US give page_fr_CA.xml, page_fr.xml,
    // page_en_US.xml, page_en.xml and page.xml.
    List candidates = new ArrayList();

    //
    // Step 1: get the file name for the specified locale.
    //
    String language1 = locale.getLanguage();
    String country1 = locale.getCountry();
    String variant1 = locale.getVariant();

    String language2 = defaultLocale.getLanguage();
    String country2 = defaultLocale.getCountry();
    String variant2 = defaultLocale.getVariant();

    //
    // If there are country and variant components to the specified or default 
    // locale, be sure to add the matches with just the language to cover cases
    // in which translators don't bother to supply country and variant-specific 
    // files for every modest locale variation.
    //
    if (language1.length() > 0) {
      if (country1.length() > 0) {
        if (variant1.length() > 0) {
          candidates.add(getCandidate(baseName, StringUtil.strcat("_", language1, "_", country1, "_", variant1)));
        }
        candidates.add(getCandidate(baseName, StringUtil.strcat("_", language1, "_", country1)));
      }
      candidates.add(getCandidate(baseName, StringUtil.strcat("_", language1)));
    }

    //
    // Step 2: get the file name for the default locale.
    //
    if (language2.length() > 0 && !locale.equals(defaultLocale)) {

      if (country2.length() > 0) {

        if (variant2.length() > 0) {
          candidates.add(getCandidate(baseName, StringUtil.strcat("_", language2, "_", country2, "_", variant2)));
        }
        candidates.add(getCandidate(baseName, StringUtil.strcat("_", language2, "_", country2)));
      }

      candidates.add(getCandidate(baseName, StringUtil.strcat("_", language2)));
    }

    //
    // Step 3: get the original file name
    //
    candidates.add(baseName);

    return candidates;
  }

  private static String getCandidate(String baseName, String localeModifier) {

    String extension = "";
    int iExtension = baseName.lastIndexOf('.');
    // > 0 rather than >= 0 means a name starting with '.' gets no extension split. Example:
    // "page.xml" plus "_fr" gives "page_fr.xml"; "README" plus "_fr" gives "README_fr".
    if (iExtension > 0) {
      extension = baseName.substring(iExtension);
      baseName = baseName.substring(0, iExtension);
    }

    return baseName + localeModifier + extension;    
  }

  /**
   * Categorize the specified list of file names by locale.
   * The map is keyed by Locale objects.  The values are Collections of Strings.
   *
   * If a String doesn't map to a useful locale, the set added to the map under
   * the default locale.
   */
  public static Map categorizeFileNamesByLocale(
    Collection fileNames, 
    Locale defaultLocale) {

    /* 
     * Locale to Set of file names.
     */
    Map map = new HashMap();

    /*
     * Gather locales and localized file names.
     */
    Iterator iterator = fileNames.iterator();
    while (iterator.hasNext()) {

      String fileName = iterator.next().toString();
      // Names without a recognizable locale suffix are grouped under defaultLocale, or the JVM
      // default when that is null.
      Locale locale = getLocaleFromFileName(fileName, defaultLocale);

      Set inLocale = (Set)map.get(locale);

      if (inLocale == null) {
        inLocale = new HashSet();
      }

      inLocale.add(fileName);

      map.put(locale, inLocale);
    }

    return map;  
  }

  /** 
   * Get the locale indicated by a file name, if any.
   */
  public static Locale getLocaleFromFileName(String fileName, Locale defaultLocale) {

    LocaleInfo localeInfo = getLocaleInfoFromFileName(fileName, defaultLocale);
    return localeInfo.getLocale();
  }

  /*
   * Return file name without locale component.
   */
  public static String getBaseName(String fileName) {    

    // The default locale does not affect the base name, so null is passed.
    LocaleInfo localeInfo = getLocaleInfoFromFileName(fileName, null);
    return localeInfo.getBaseName(); 
  }

  /**
   * Find all locale-related information for the specified file name.
   */
  public static LocaleInfo getLocaleInfoFromFileName(String fileName, Locale defaultLocale) {

    LocaleInfo info = new LocaleInfo();

    if (defaultLocale == null) {
      defaultLocale = Locale.getDefault();
    }

    /*
     * Split off the extension, if any.
     */
    String extension = "";
    int iExtension = fileName.lastIndexOf('.');
    // Example: "page_en_US.xml" leaves fileName "page_en_US" and extension ".xml".
    if (iExtension > 0) {
      extension = "." + fileName.substring(iExtension + 1);
      fileName = fileName.substring(0, iExtension);
    }

    /*
     * File names include a locale indication if they are suffixed with "_"+lowerCaseLanguage or "_"+lowerCaseLanguage+"_"+upperCaseCountry.
     */
    String[] tokens = StringUtil.tokenize(fileName, "_", false);
    if (tokens == null || tokens.length == 0) { 
      info.baseName = fileName + extension;
      info.locale = defaultLocale;
      return info;
    }

    /*
     * Determine if the locale info is one or two elements long (locale of the 
     * form xx or xx_YY only).  Variants are not supported in file names.
     */
    int nDiscriminators = 0;
    // Only the last two tokens are checked, and each must be exactly two characters. A base name
    // that merely ends in a two-letter token, such as "my_ab.xml", is read as localized for "ab".
    for (int iToken = 1; iToken < 3 && iToken < tokens.length; ++iToken) {

      String token = tokens[tokens.length - iToken];
      if (token.length() != 2) {
        break;
      }

      nDiscriminators++;
    }

    switch (nDiscriminators) {

      case 1:

        // Subtracting 3 removes "_" plus the two-letter language. Example: "page_fr" becomes
        // "page", giving "page.xml" with locale fr.
        info.baseName = fileName.substring(0, fileName.length() - 3) + extension;
        info.locale = new Locale(tokens[tokens.length - 1].toLowerCase());
        break;

      case 2:

        // Subtracting 6 removes "_xx_YY". Example: "page_en_US" becomes "page", with the locale
        // built as en_US from the last two tokens.
        info.baseName = fileName.substring(0, fileName.length() - 6) + extension;
        info.locale = 
          new Locale(
            tokens[tokens.length - 2].toLowerCase(),
            tokens[tokens.length - 1].toUpperCase());
        break;

      case 3:

        info.baseName = fileName.substring(0, fileName.length() - 9) + extension;
        info.locale = 
          new Locale(
            tokens[tokens.length - 3].toLowerCase(),
            tokens[tokens.length - 2].toUpperCase(),
            tokens[tokens.length - 1]);
        break;

      default: { 

        // No two-letter suffix was found, so the whole name is the base name and the default
        // locale applies.
        info.baseName = fileName + extension;
        info.locale = defaultLocale;
        break;
      }
    }

    return info;
  }

  /**
   * Return the relative integer matching level between two locales.
   * The highest value is the the closest match.
   */
  private static int getMatchLevel(Locale l1, Locale l2, Locale defaultLocale) {

    // A shared language always outranks the default locale. DEFAULT_MATCH is only reached when the
    // languages differ.
    if (l1.getLanguage().equals(l2.getLanguage())) {
      if (l1.getCountry().equals(l2.getCountry())) {
        if (l1.getVariant().equals(l2.getVariant())) {
          return VARIANT_MATCH;
        }
        return COUNTRY_MATCH;
      }
      return LANGUAGE_MATCH;
    }
    else if (l2.equals(defaultLocale)) {
      return DEFAULT_MATCH;
    }
    return NO_MATCH;
  }

  /**
   * If webAppAccess is not null, check it, else check the one at the top of
   * the webApp stack, for a LocaleInfo xml variable.
   *
   * @param webAppAccess WebAppAccess object to look for locale info from
   * @return  locale to use
   */
  public static Locale
    getLocale( WebAppAccess webAppAccess ) {

    try {
      if (webAppAccess == null) {
        // Without an explicit access, the one on top of the current stack is used.
        webAppAccess = CurrentWebAppAccessStack.peek();
      }
      IXml localeInfo = webAppAccess.getVariables().getXml(LOCALE_INFO_VARIABLE_NAME);
      if (localeInfo != null) {
        String language = localeInfo.getText(LOCALE_INFO_LANGUAGE_ELEMENT);
        String country = localeInfo.getText(LOCALE_INFO_COUNTRY_ELEMENT);
        if (language != null && language.length() > 0) {
          // Default the country for Japanese when none is given.
          if (StringUtil.isEmpty(country) && language.equals(LANGUAGE_JAPANESE)) {
            country = COUNTRY_JAPAN;
          }
          return new Locale(language, country);
        }
      }
    } catch (Exception e) {
      // ignore
    }

    // Reached when LocaleInfo is absent or has no language, and also after any exception while
    // reading it.
    return Locale.getDefault();
  }

  /**
    * If locale is missing its country or language, fill in the missing parts
    * from the valvatia.default.locale.* properties or, failing that, from
    * the default Locale.
    */
  public static Locale
    getFullySpecifiedLocale(Locale locale) {

    // If incoming locale is null assign it to a temporary locale
    // or else we will get NPEs later on in the code.
    String incomingCountry = locale != null ? locale.getCountry() : null;
    String incomingLanguage = locale != null ?  locale.getLanguage() : null;

    // If either the incoming locale country or language is missing then
    // try to find a more appropriate locale.
    if (!StringUtil.isEmpty(incomingCountry) && !StringUtil.isEmpty(incomingLanguage)){
      // Only this path keeps the incoming variant. Every merged locale below is built from
      // language and country alone.
      return locale;
    }
    // The valvatia.default.locale.* properties take precedence over the JVM default for each
    // missing part. Example: incoming "de" with property country "AT" gives de_AT.
    String defaultCountry = BSConfig.getProperty("valvatia.default.locale.country", null); //$NON-NLS-1$ //$NON-NLS-2$
    String defaultLanguage = BSConfig.getProperty("valvatia.default.locale.language", null); //$NON-NLS-1$ //$NON-NLS-2$

    // Lookup the default locale. 
    // If default country or language is missing then get from the default locale.
    Locale defaultLocale = Locale.getDefault();
    if (StringUtil.isEmpty(defaultCountry)) {
      defaultCountry = defaultLocale.getCountry();
    }
    if (StringUtil.isEmpty(defaultLanguage)) {
      defaultLanguage = defaultLocale.getLanguage();
    }

    // If a usable incoming locale is missing either the lanauge or country
    // then merge the supplied locale with the default locale to get the 
    // missing values.
    String language = !StringUtil.isEmpty(incomingLanguage) 
      ? incomingLanguage 
      : defaultLanguage;
    String country = !StringUtil.isEmpty(incomingCountry) 
      ? incomingCountry 
      : defaultCountry;

    // If no country is found in actual request and property
    // then use a locale with only language
    if (StringUtil.isEmpty(country)) {
      locale = new Locale(language);
    } else {
      locale = new Locale(language, country);
    }
    return locale; 
  }

  /**
   * Class used as a return value for certain methods in this class.
   */
  static public class LocaleInfo {

    /**
     * Filled by getLocaleInfoFromFileName: the name without its locale suffix, and the parsed or
     * default locale.
     */
    protected String baseName;
    protected Locale locale;

    public String getBaseName() {
      return baseName;
    }

    public void setBaseName(String baseName) {
      this.baseName = baseName;
    }

    public Locale getLocale() {
      return locale;
    }

    public void setLocale(Locale locale) {
      this.locale = locale;
    }
  }
}
