/*
 * Keeps two string tables keyed by a class name joined directly to a key, with lookups trying the
 * localized table first and falling back to the defaults when the entry is missing or empty. The
 * defaults survive initialize, and a miss in both tables returns null.
 */
package com.zerog.ia.download.utility;

import java.util.Properties;

public class AppletResourceBundle {
  private static Properties localizedStrings = new Properties();
  private static Properties defaultLocalizedString = new Properties();

  /**
   * Starts the localized table afresh for a page in the given language; the defaults stay.
   */
  public static void initialize(String lang){
    localizedStrings = new Properties();
  }

  /**
   * Uses the instance's runtime class, so a subclass instance won't find entries stored under its
   * superclass. For example, class a.B with key Title looks up a.BTitle.
   */
  public static String getLocalizedString(Object instance,String key){
    String temp = localizedStrings.getProperty(instance.getClass().getName()+key);
    if (temp==null||temp.length()==0) temp = defaultLocalizedString.getProperty(instance.getClass().getName()+key);
    return temp;
  }
  public static String getLocalizedString(Class theClass,String key){
    String temp = localizedStrings.getProperty(theClass.getName()+key);
    if (temp==null||temp.length()==0) temp = defaultLocalizedString.getProperty(theClass.getName()+key);
    return temp;
  }

  public static void setLocalizedString(Class theClass,String key,String value){
    localizedStrings.put(theClass.getName()+key,value);
  }
  public static void setLocalizedString(Object instance,String key,String value){
    localizedStrings.put(instance.getClass().getName()+key,value);
  }
  public static void setDefaultLocalizedString(Class theClass,String key,String value){
    defaultLocalizedString.put(theClass.getName()+key,value);
  }

}
