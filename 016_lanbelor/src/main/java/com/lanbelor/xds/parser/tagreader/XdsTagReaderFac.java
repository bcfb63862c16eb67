/*
 * Keeps one instance of each tag reader in static fields and hands that same instance to every
 * caller through a static getter. Because each instance is shared across all objects and threads,
 * a reader has to keep per-object results outside itself, as TagReaderVersionInfo does by storing
 * values in the object's tag map.
 */
package com.lanbelor.xds.parser.tagreader;

public class XdsTagReaderFac {
   /**
    * Static initializers run in declaration order during class initialization, which any getter
    * call triggers first, so no getter returns a null reader.
    */
   private static TagReaderSlot             tagReaderSlot             = new TagReaderSlot();
   private static TagReaderSlotDate         tagReaderSlotDate         = new TagReaderSlotDate();
   /**
    * The getter for this reader is spelled getTagReaderExtIndentifier, and callers must use that
    * name as written.
    */
   private static TagReaderExternalIdentifier tagReaderExtIndentifier = new TagReaderExternalIdentifier();
   private static TagReaderID               tagReaderID               = new TagReaderID();
   private static TagReaderAttribute        tagReaderAttribute        = new TagReaderAttribute();
   private static TagReaderLocalizedString  tagReaderLocalizedString  = new TagReaderLocalizedString();
   private static TagReaderVersionInfo      tagReaderVersionInfo      = new TagReaderVersionInfo();
   /**
    * Although named tagReaderSlotMulti, this field holds a TagReaderSlotList, returned by
    * getTagReaderSlotMulti.
    */
   private static TagReaderSlotList         tagReaderSlotMulti        = new TagReaderSlotList();
   private static TagReaderClassification   tagReaderClassification   = new TagReaderClassification();
   private static TagReaderClassificationList tagReaderClassificationList   = new TagReaderClassificationList();
   private static TagReaderSlotClassificationList tagReaderSlotClassificationList   = new TagReaderSlotClassificationList();
   private static TagReaderAllClassificationList tagReaderAllClassificationList = new TagReaderAllClassificationList();
   private static TagReaderAllSlotList      tagReaderAllSlotList      = new TagReaderAllSlotList();

   public static TagReaderSlot getTagReaderSlot() {
      return tagReaderSlot;
   }

   public static TagReaderExternalIdentifier getTagReaderExtIndentifier() {
      return tagReaderExtIndentifier;
   }

   public static TagReaderID getTagReaderID() {
      return tagReaderID;
   }

   public static TagReaderAttribute getTagReaderAttribute() {
      return tagReaderAttribute;
   }

   public static TagReaderLocalizedString getTagReaderLocalizedString() {
      return tagReaderLocalizedString;
   }

   public static TagReaderVersionInfo getTagReaderVersionInfo() {
      return tagReaderVersionInfo;
   }

   public static TagReaderSlotDate getTagReaderSlotDate() {
      return tagReaderSlotDate;
   }

   public static TagReaderSlotList getTagReaderSlotMulti() {
      return tagReaderSlotMulti;
   }

   public static TagReaderClassification getTagReaderClassification() {
      return tagReaderClassification;
   }

   public static TagReaderClassificationList getTagReaderClassificationList() {
      return tagReaderClassificationList;
   }

   public static TagReaderSlotClassificationList getTagReaderSlotClassificationList() {
      return tagReaderSlotClassificationList;
   }

   public static TagReaderAllClassificationList getTagReaderAllClassificationList() {
      return tagReaderAllClassificationList;
   }

   public static TagReaderAllSlotList getTagReaderAllSlotList() {
      return tagReaderAllSlotList;
   }
}
