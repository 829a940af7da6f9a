/*
 * Splits a string into words, removes duplicates and ignore words, and returns the remaining
 * distinct words joined by a delimiter. getFreeText scans the characters, treating any character
 * inside the chosen whitespace ranges as a separator, and adds each word as a Word (start and end
 * offsets into the source array) to a WordTable hash table that keeps one entry per distinct text.
 * Permanent ignore words, chosen by key, and transient ignore words, pushed beforehand with
 * addTransientIgnoreWord, are then removed. The rest are popped as one linked list and written out
 * in table order or sorted. Word objects are recycled through a free stack, and the table, buffer,
 * sort set and free stack are instance fields reused by every call.
 */
package com.ibm.assetlocator.analyzer;

import java.io.InputStream;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.TreeSet;
import java.util.Vector;

//"Classic" word table implementation.
public class FreeTextOrganizer {
  /**
   * Characters of the current source string; every Word built during a call points into this
   * array.
   */
  private char[] sourceArray;

  /**
   * Starts at 7919 buckets; with a load factor of 0.5 the first rehash comes once 3959 distinct
   * words are held.
   */
  private WordTable sourceWordTable = new WordTable(7919);

  /**
   * Maps a key to an IntegerArrayObject of inclusive start and end character-code pairs.
   */
  private Hashtable whiteSpaceRangesTable = new Hashtable();

  /**
   * Maps a key to a Vector of Word objects, each over its own char array, used only as probes for
   * removal.
   */
  private Hashtable permanentIgnoreWordsTable = new Hashtable();
  /**
   * Words to remove on the next getFreeText call only; that call recycles and clears this stack.
   */
  private Word transientIgnoreWordsStack = null;

  /**
   * Reset at the start of each call and copied into the returned String.
   */
  private StringBuffer freeTextBuffer = new StringBuffer(100000);
  private int wordCount;
  /**
   * Number of words written by the most recent getFreeText call.
   */
  public int getWordCount() {
    return wordCount;
  }
  /**
   * Reused to sort the words when alphabetized output is requested.
   */
  private TreeSet treeSet = new TreeSet();
  public static FreeTextOrganizer singleton = new FreeTextOrganizer();

  public FreeTextOrganizer() {
    // getFreeText uses the ranges stored under "DEFAULT" when it is given a null whitespace key;
    // five pairs is the most getFreeText handles.
    addWhitespaceRangesDefinition("DEFAULT", new int[] {0,47,  58,64,  91,94,  96,96,  123,126});
  }

  /**
   * A later call with the same key replaces the earlier list.
   */
  public void addPermanentIgnoreWordsDefinition(String key, String[] ignoreWords) {
    Vector newPermanentIgnoreWords = new Vector();
    for (int i = 0; i < ignoreWords.length; i++)
      newPermanentIgnoreWords.add(createNewWord(ignoreWords[i].toCharArray(), 0, ignoreWords[i].length()-1));
    permanentIgnoreWordsTable.put(key, newPermanentIgnoreWords);
  }

  /**
   * getFreeText has a branch only for arrays of 2, 4, 6, 8 or 10 values, read as inclusive start
   * and end pairs; with any other length it adds no words.
   */
  public void addWhitespaceRangesDefinition(String key, int[] whiteSpaceRanges) {
    whiteSpaceRangesTable.put(key, new IntegerArrayObject(whiteSpaceRanges));
  }

  /**
   * Pushed on the transient stack, so it affects only the next getFreeText call.
   */
  public void addTransientIgnoreWord(String wordString) {
    Word w = createNewWord(wordString.toCharArray(), 0, wordString.length()-1);
    w.next = transientIgnoreWordsStack;
    transientIgnoreWordsStack = w;
  }

  public String getFreeText(String permanentIgnoreWordsKey, String whiteSpaceKey, String sourceString, String delimiter, boolean alphabetizeResults) throws Exception {
    // A null key selects the ranges the constructor stored as DEFAULT; an unknown key throws
    // instead of falling back.
    if (whiteSpaceKey == null)
      whiteSpaceKey = "DEFAULT";
    if (!whiteSpaceRangesTable.containsKey(whiteSpaceKey))
      throw new Exception("'"+whiteSpaceKey+"' is not a defined white space key.");
    int[] whiteSpaceRanges = ((IntegerArrayObject)(whiteSpaceRangesTable.get(whiteSpaceKey))).intArrayValue;
    Vector permanentIgnoreWords = null;
    // A null permanent key gives an empty list, so no permanent words are removed.
    if (permanentIgnoreWordsKey != null) {
      if (!permanentIgnoreWordsTable.containsKey(permanentIgnoreWordsKey))
        throw new Exception("'"+permanentIgnoreWordsKey+"' is not a defined permanent ignore words key.");
      permanentIgnoreWords = (Vector)(permanentIgnoreWordsTable.get(permanentIgnoreWordsKey));
    } else {
      permanentIgnoreWords = new Vector();
    }
    
    int startWordIndex = 0;
    int endWordIndex   = 0;

    // Words created below reference this array, so it stays in place until their text has been
    // written out.
    sourceArray = sourceString.toCharArray();

    freeTextBuffer.setLength(0);
    int sourceArrayLength = sourceArray.length;
    int i;
    char c;
    //Each if clause is identical except for the white space range implementation.
    if (whiteSpaceRanges.length == 2) {
      int s1=whiteSpaceRanges[0], e1=whiteSpaceRanges[1];
      for (i = 0; i < sourceArrayLength; i++) {
        c = sourceArray[i];
        if ((c >= s1 && c <= e1)) {
          // endWordIndex - startWordIndex is the length of the current run; a run ended by a
          // separator is kept only at three or more characters. Example with ranges {32,32} and
          // source "to cats x": at the space at 2 the run "to" has length 2 and is dropped, at 7
          // the run 3..6 ("cats") has length 4 and is added.
          if (endWordIndex - startWordIndex > 2)
            sourceWordTable.add(createNewWord(sourceArray, startWordIndex, endWordIndex-1));
          // Both indexes move past the separator, so consecutive separators leave an empty run
          // that the length test discards.
          startWordIndex = endWordIndex = i + 1;
        } else {
          endWordIndex++;
        }
      }      
      // The last run has no separator after it and is added if non-empty, with no three-character
      // minimum; in the example, "x" at 8..8 is added here.
      if (startWordIndex != endWordIndex)
        sourceWordTable.add(createNewWord(sourceArray, startWordIndex, endWordIndex-1));
    } else if (whiteSpaceRanges.length == 4) {
      int s1=whiteSpaceRanges[0], e1=whiteSpaceRanges[1], s2=whiteSpaceRanges[2], e2=whiteSpaceRanges[3];
      for (i = 0; i < sourceArrayLength; i++) {
        c = sourceArray[i];
        // Same scan as the two-value branch, with a character in either range acting as a
        // separator.
        if ((c >= s1 && c <= e1) || (c >= s2 && c <= e2)) {
          if (endWordIndex - startWordIndex > 2)
            sourceWordTable.add(createNewWord(sourceArray, startWordIndex, endWordIndex-1));
          startWordIndex = endWordIndex = i + 1;
        } else {
          endWordIndex++;
        }
      }      
      if (startWordIndex != endWordIndex)
        sourceWordTable.add(createNewWord(sourceArray, startWordIndex, endWordIndex-1));
    } else if (whiteSpaceRanges.length == 6) {
      int s1=whiteSpaceRanges[0], e1=whiteSpaceRanges[1], s2=whiteSpaceRanges[2], e2=whiteSpaceRanges[3], s3=whiteSpaceRanges[4], e3=whiteSpaceRanges[5];
      for (i = 0; i < sourceArrayLength; i++) {
        c = sourceArray[i];
        if ((c >= s1 && c <= e1) || (c >= s2 && c <= e2) || (c >= s3 && c <= e3)) {
          if (endWordIndex - startWordIndex > 2)
            sourceWordTable.add(createNewWord(sourceArray, startWordIndex, endWordIndex-1));
          startWordIndex = endWordIndex = i + 1;
        } else {
          endWordIndex++;
        }
      }      
      if (startWordIndex != endWordIndex)
        sourceWordTable.add(createNewWord(sourceArray, startWordIndex, endWordIndex-1));
    } else if (whiteSpaceRanges.length == 8) {
      int s1=whiteSpaceRanges[0], e1=whiteSpaceRanges[1], s2=whiteSpaceRanges[2], e2=whiteSpaceRanges[3], s3=whiteSpaceRanges[4], e3=whiteSpaceRanges[5], s4=whiteSpaceRanges[6], e4=whiteSpaceRanges[7];
      for (i = 0; i < sourceArrayLength; i++) {
        c = sourceArray[i];
        if ((c >= s1 && c <= e1) || (c >= s2 && c <= e2) || (c >= s3 && c <= e3) || (c >= s4 && c <= e4)) {
          if (endWordIndex - startWordIndex > 2)
            sourceWordTable.add(createNewWord(sourceArray, startWordIndex, endWordIndex-1));
          startWordIndex = endWordIndex = i + 1;
        } else {
          endWordIndex++;
        }
      }      
      if (startWordIndex != endWordIndex)
        sourceWordTable.add(createNewWord(sourceArray, startWordIndex, endWordIndex-1));
    } else if (whiteSpaceRanges.length == 10) {
      int s1=whiteSpaceRanges[0], e1=whiteSpaceRanges[1], s2=whiteSpaceRanges[2], e2=whiteSpaceRanges[3], s3=whiteSpaceRanges[4], e3=whiteSpaceRanges[5], s4=whiteSpaceRanges[6], e4=whiteSpaceRanges[7], s5=whiteSpaceRanges[8], e5=whiteSpaceRanges[9];
      for (i = 0; i < sourceArrayLength; i++) {
        c = sourceArray[i];
        if ((c >= s1 && c <= e1) || (c >= s2 && c <= e2) || (c >= s3 && c <= e3) || (c >= s4 && c <= e4) || (c >= s5 && c <= e5)) {
          if (endWordIndex - startWordIndex > 2)
            sourceWordTable.add(createNewWord(sourceArray, startWordIndex, endWordIndex-1));
          startWordIndex = endWordIndex = i + 1;
        } else {
          endWordIndex++;
        }
      }      
      if (startWordIndex != endWordIndex)
        sourceWordTable.add(createNewWord(sourceArray, startWordIndex, endWordIndex-1));
    }

    // Matching uses hash code plus character comparison, so ignore words in their own arrays still
    // match words in the source array.
    Iterator i1 = permanentIgnoreWords.iterator();
    while (i1.hasNext())
      sourceWordTable.removeWord((Word)(i1.next()));

    Word w = transientIgnoreWordsStack;
    while (w != null) {
      sourceWordTable.removeWord(w);
      w = w.next;
    }

    // Leaves the table empty, ready for the next call, and chains all its words into one list.
    w = sourceWordTable.popAllWords();
    Word sourceWords = w;
    wordCount = 0;
    // The output starts with the delimiter and each word is followed by one, so "cats" and "x"
    // with delimiter "," give ",cats,x,"; with no words the result is just the delimiter.
    freeTextBuffer.append(delimiter);
    if (alphabetizeResults) {
      // TreeSet orders Strings by char values, so case affects the order.
      treeSet.clear();
      while (w != null) {
        // end is inclusive, so the length is end - start + 1; for start 3 and end 6 that is 4
        // characters.
        treeSet.add(new String(sourceArray, w.start, w.end - w.start + 1));
        w = w.next;
      }
      Iterator treeIterator = treeSet.iterator();
      while (treeIterator.hasNext()) {
        freeTextBuffer.append((String)(treeIterator.next()));
        freeTextBuffer.append(delimiter);
        wordCount++;
      }
    } else {
      // Unsorted output follows the table's bucket order, which comes from hash codes, not from
      // position in the source.
      while (w != null) {
        freeTextBuffer.append(sourceArray, w.start, w.end - w.start + 1);
        freeTextBuffer.append(delimiter);
        wordCount++;
        w = w.next;
      }
    }

    // Returns the popped words and the transient ignore words to the free stack, so the next call
    // can reuse them instead of allocating.
    if (sourceWords != null)
      sourceWords.deleteRecursive();
    if (transientIgnoreWordsStack != null)
      transientIgnoreWordsStack.deleteRecursive();
    transientIgnoreWordsStack = null;

    // Returns a separate String, so later calls that reuse the buffer do not change it.
    return freeTextBuffer.substring(0);
  }

  //Create a new word, reusing one from the free stack when available.
  Word unusedWordStack;
  /**
   * Takes a Word from the free stack if there is one, else allocates; either way every field is
   * reset and the hash recomputed over buffer[start..end].
   */
  private Word createNewWord(char[] buffer, int start, int end) {
    Word w = null;
    if (unusedWordStack != null) {
      w = unusedWordStack;
      unusedWordStack = w.next;
    }
    else {
      w = new Word();
    }
    w.buffer = buffer;
    w.start  = start;
    w.end    = end;
    w.next   = null;
    w.calculateHashCode();
    return w;
  }
    
  //Word class to store start and end location of words.
  //This implementation does not maintain per-object buffers.
  private class Word {
    public int hashCode;     //hash code of the word's characters
    public int start;                //start index in char buffer
    public int end;                  //end index (inclusive) in char buffer
    public Word next;                //linked list pointer
    public char[] buffer;            //buffer

    //Place word on free stack.
    public void delete() {
      // Pushes only this word and overwrites next, so it must already be unlinked from any list.
      next = unusedWordStack;
      unusedWordStack = this;
    }

    //Place word and all following words on free stack.
    public void deleteRecursive() {
      // Walks to the tail and splices the whole chain onto the free stack at once, in time linear
      // in the chain length.
      Word lastWord = this;
      while (lastWord.next != null)
        lastWord = lastWord.next;
      lastWord.next = unusedWordStack;
      unusedWordStack = this;
    }

    public void calculateHashCode() {
        // Same formula as String.hashCode: "ab" gives 31*97 + 98 = 3105, so equal text gives equal
        // hashes whatever array holds it.
        hashCode = 0;
        for (int i = start; i <= end; i++) {
            hashCode = 31*hashCode + buffer[i];
        }
    }

    /**
     * Overloads rather than overrides Object.equals, so it applies only where both sides are typed
     * as Word, as in WordTable; lengths are compared first, then both ranges are walked in step
     * from their starts.
     */
    public boolean equals(Word w) {
      if (end - start != w.end - w.start)
        return false;
      char[] thisBuffer = buffer;
      char[] wBuffer = w.buffer;
      for (int i=start, j=w.start; i<end; i++, j++) {
        if (thisBuffer[i] != wBuffer[j])
          return false;
      }
      return true;
    }
    
    /**
     * Text, then ":" and the hash, as printed by displayContents.
     */
    public String toDebugString() {
      return new StringBuffer().append(new String(buffer, start, end - start + 1)).append(":").append(hashCode).toString();
    }
  }

  //Minimal implementation of a Hash Table containing the following:
  //  Constructor
  //  rehash
  //  add
  //  removeWord
  //  containsWord 
  //  popAllWords
  //  displayContents
  private class WordTable {
    /**
     * Each bucket is a chain linked through Word.next, so a word held here cannot sit in any other
     * list at the same time.
     */
    private transient Word table[];
    private int count;
    private int threshold;
    private static final float LOAD_FACTOR = (float)0.5;

    public WordTable(int initialCapacity) {
      table     = new Word[initialCapacity];
      threshold = (int)(initialCapacity * LOAD_FACTOR);
    }

    /**
     * Prints a line to standard output, then moves to twice the capacity plus one (7919 becomes
     * 15839) and relinks every Word into its new bucket without creating objects.
     */
    protected void rehash() {
      System.out.println("REHASHING!");
      int oldCapacity = table.length;
      Word oldMap[]   = table;
      int newCapacity = oldCapacity * 2 + 1;
      Word newMap[]   = new Word[newCapacity];
      threshold = (int)(newCapacity * LOAD_FACTOR);
      table     = newMap;
      int index;
      for (int i = oldCapacity; i-- > 0; ) {
        for (Word old = oldMap[i]; old != null; ) {
          Word w = old;
          old = old.next;
          index    = (w.hashCode & 0x7FFFFFFF) % newCapacity;
          w.next   = newMap[index];
          newMap[index] = w;
        }
      }
    }

    public synchronized void add(Word newWord) {
      // Masking the sign bit keeps the index non-negative for negative hash codes.
      int index = (newWord.hashCode & 0x7FFFFFFF) % table.length;
      for (Word w = table[index]; w != null; w = w.next) {
        if ((w.hashCode == newWord.hashCode) && w.equals(newWord)) {
          // A repeated text is not inserted; the new Word goes back to the free stack and the
          // first occurrence's offsets are kept.
          newWord.delete();
          return;
        }
      }
      // The threshold is checked before inserting, and the index is recomputed because the table
      // length has changed.
      if (count >= threshold) {      
        rehash();
        index = (newWord.hashCode & 0x7FFFFFFF) % table.length;
      }
      newWord.next   = table[index];
      table[index] = newWord;
      count++;
    }

    //Pop all the words in the WordTable and return the linked list of them.
    //There is almost no object creation in this operation.  After it returns,
    //the table is empty.
    public Word popAllWords() {
      Word startWord = null;
      int firstNonNullEntry=0;
      // The first pass that finds a non-empty bucket takes its chain; the next pass clears that
      // bucket, appends every later chain to the tail and clears those buckets.
      do {
        if (startWord != null) {
          // firstNonNullEntry was already advanced past the bucket that supplied startWord, hence
          // the -1.
          table[firstNonNullEntry-1] = null;
          Word w = startWord;
          while (w.next != null)
            w = w.next;
          for (int i=firstNonNullEntry; i<table.length; i++) {
            if (table[i] != null) {
              w.next = table[i];
              while (w.next != null)
                w = w.next;
              table[i] = null;
            }
          }
          count = 0;
          return startWord;
        } else {
          startWord = table[firstNonNullEntry++];
        }
      } while (firstNonNullEntry < table.length);
      //Only the last bucket held words.
      if (startWord != null) {
        table[firstNonNullEntry-1] = null;
        count = 0;
        return startWord;
      }
      // An empty table gives null.
      return null;
    }

    /**
     * Unlinks the first word with the same text from its chain and returns it to the free stack;
     * if none matches, the table is unchanged.
     */
    public void removeWord(Word word) {
      Word tab[]    = table;
      int hash      = word.hashCode;
      int index     = (hash & 0x7FFFFFFF) % tab.length;
      Word w      = tab[index];
      Word prev = null;
      for (; w != null; w = w.next) {
        if ((w.hashCode == hash) && w.equals(word)) {
          if (prev != null) {
            prev.next = w.next;
          } else {
            tab[index] = w.next;
          }
          count--;
          w.delete();
          return;
        }
        prev  = w;
      }
    }

    /**
     * Same lookup as removeWord, without changing the table.
     */
    public boolean containsWord(Word word) {
      Word tab[] = table;
      int hash = word.hashCode;
      int index = (hash & 0x7FFFFFFF) % tab.length;
      for (Word w = tab[index]; w != null; w = w.next) {
        if ((w.hashCode == hash) && w.equals(word)) {
          return true;
        }
      }
      return false;
    }

    /**
     * Prints each non-empty bucket and its chain to standard output.
     */
    public void displayContents() {
      System.out.println("Contents of WordTable:");
      Word w = null;
      for (int i = 0; i < table.length; i++) {
        w = table[i];
        if (w != null) {
          System.out.print("Bucket #" + i + ":  ");
          while (w != null) {
            System.out.print(w.toDebugString() + "->");
            w = w.next;
          }
          System.out.println();
        }
      }
    }
  }

  /**
   * Wraps an int array so it can be stored as a Hashtable value; the array is held by reference.
   */
  public static class IntegerArrayObject {
    public int[] intArrayValue;

    public IntegerArrayObject(int[] intArrayValue) {
      this.intArrayValue = intArrayValue;
    }
  }

  /**
   * Reads the resource samples.txt beside this class one byte per character, then runs getFreeText
   * ten times with the default ranges and a space delimiter, timing each run; a second argument of
   * "alpha" turns on sorting.
   */
  public static void main(String[] args) {
    String fileName = "samples.txt";
    boolean alphabetize = false;
    if (args.length > 1)
      alphabetize = args[1].equals("alpha");

    FreeTextOrganizer fto = new FreeTextOrganizer();
    // Applies only to the first timed call, since each call clears the transient stack.
    fto.addTransientIgnoreWord("that");
    String fileContents = null;
    try {
      InputStream is = fto.getClass().getResourceAsStream(fileName);
      System.out.println("is=["+is+"]");
      StringBuffer sb = new StringBuffer();  
      int read;
      try {
        while ((read = is.read()) != -1)
          sb.append((char)read);
      } finally {
        if (is != null)
          is.close();
      }
      fileContents = sb.toString();

      //Get performance ...
      String s = new String(fileContents);
      PerformanceTimer.init("Before getFreeText().");
      String freeText = fto.getFreeText(null, "DEFAULT", s, " ", alphabetize);
 PerformanceTimer.set("After getFreeText().");
      freeText = fto.getFreeText(null, "DEFAULT", s, " ", alphabetize);
 PerformanceTimer.set("After getFreeText().");
      freeText = fto.getFreeText(null, "DEFAULT", s, " ", alphabetize);
 PerformanceTimer.set("After getFreeText().");
      freeText = fto.getFreeText(null, "DEFAULT", s, " ", alphabetize);
 PerformanceTimer.set("After getFreeText().");
      freeText = fto.getFreeText(null, "DEFAULT", s, " ", alphabetize);
 PerformanceTimer.set("After getFreeText().");
      freeText = fto.getFreeText(null, "DEFAULT", s, " ", alphabetize);
 PerformanceTimer.set("After getFreeText().");
      freeText = fto.getFreeText(null, "DEFAULT", s, " ", alphabetize);
 PerformanceTimer.set("After getFreeText().");
      freeText = fto.getFreeText(null, "DEFAULT", s, " ", alphabetize);
 PerformanceTimer.set("After getFreeText().");
      freeText = fto.getFreeText(null, "DEFAULT", s, " ", alphabetize);
 PerformanceTimer.set("After getFreeText().");
      freeText = fto.getFreeText(null, "DEFAULT", s, " ", alphabetize);
 PerformanceTimer.set("After getFreeText().");
 PerformanceTimer.stop();
 // Compression is output length over input length as a percentage: 250 characters from 1000 gives
 // 25.0%.
 System.out.println("Original size=["+s.length()+"], Words found=["+fto.getWordCount()+"], FreeText size=["+freeText.length()+"], Compression=["+(((float)(freeText.length() * 100))/s.length())+"%]");
 System.out.println();
 PerformanceTimer.report();
 System.out.println("");
    } catch (Throwable e) {
      System.out.println(e.toString());
      e.printStackTrace();
    }
  }
}
