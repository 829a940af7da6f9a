/*
 * Collects searchable data from one HTML document as its tokens arrive. handleTag and the handle
 * methods for words, entities, punctuation, spaces, declarations and comments are called in
 * document order and fill the stores for title, author, keywords, headings, base URL, links and
 * anchor text. Text inside title, heading, anchor and style elements is captured by pushing the
 * current length of accumulatedText on a stack at the opening tag, then cutting from that offset
 * at the closing tag, so nested regions each get their own slice. Links are trimmed and
 * de-duplicated per link type by addLink. getHtmlSingleton resets and hands out one shared
 * instance, and fillAnalyzedResourceCollection finally copies the collected state into an
 * HTMLAnalyzedResourceDO added to the caller's collection.
 */
package com.ibm.assetlocator.analyzer.html;

import com.ibm.assetlocator.BadResourceException;
import com.ibm.assetlocator.LinksTypes;
import com.ibm.assetlocator.analyzer.AnalyzedResourceCollection;
import com.ibm.assetlocator.analyzer.Analyzer;
import com.ibm.assetlocator.analyzer.UrlMappingFunctor;
import com.ibm.assetlocator.crawler.persistencyObjects.CrawlRootResourceDO;
import com.ibm.assetlocator.crawler2analyzer.AnalysisContext;
import com.ibm.assetlocator.crawler2analyzer.ResourceDescriptor;
import com.ibm.assetlocator.util.OrderedPairList;
import com.ibm.assetlocator.util.Util;
import com.ibm.dmh.db.DbUtil;

import java.util.Stack;

public class SymbolTable {

  /**
   * Stack of Integer start offsets into accumulatedText, one per open title, heading, anchor or
   * style element; it is only created in reset, so it stays null until the first reset.
   */
  private Stack accumulateText;
  /**
   * Shared buffer for all captured text; it is not shortened while a document is processed, so
   * offsets pushed earlier stay valid.
   */
  private StringBuffer accumulatedText = new StringBuffer();

  private StringBuffer keywords = new StringBuffer();

  /**
   * Pairs of heading text and tag name without the slash, for example ("Intro", "h2").
   */
  private OrderedPairList headings = new OrderedPairList();

  private StringBuffer freeText = new StringBuffer();

  /**
   * Pairs of Integer link type key and link URL, filled only through addLink.
   */
  private OrderedPairList frefs = new OrderedPairList();

  /**
   * Pairs of anchor href, as written in the tag, and the text captured between a and /a.
   */
  private OrderedPairList hyperLinked = new OrderedPairList();

  /**
   * href of the currently open anchor, or null when it had none or addLink refused it; in that
   * case /a records no anchor text.
   */
  private String lastLink = null;
  private boolean isCss = false;

  private String title = "";
  private String author = "";
  private String baseUrl = "";
  private Short urlSpace = null;

  // A single shared instance is recycled instead of recreated: it is reset
  // on each get, and returnIt marks it as free again.
  private static SymbolTable singleton = new SymbolTable();
  private static boolean someoneHasSingleton = false;

  /**
   * Empties the collected text, links and metadata and creates a fresh offset stack, so an
   * unclosed region from the previous document cannot carry over into the next one.
   */
  protected void reset() {
    keywords.setLength(0);
    headings.clear();
    frefs.clear();
    hyperLinked.clear();
    title = "";
    author = "";
    baseUrl = "";
    accumulatedText.setLength(0);
    freeText.setLength(0);
    accumulateText = new Stack();
  }

  /**
   * Every call resets the one shared instance, so data handed out earlier is wiped; a caller must
   * finish with it, through fillAnalyzedResourceCollection, before this is called again.
   */
  public static SymbolTable getHtmlSingleton() {
    singleton.reset();
    someoneHasSingleton = true;
    return singleton;
  }

  public void returnIt() {
    someoneHasSingleton = false;
  }

  protected SymbolTable() {
  }
    
  /**
   * Returns true when the tag name is one handled here, whether or not it carried a usable
   * argument. Returns false for any other tag, or when closing a region throws
   * BadResourceException. Tag names are compared in lower case, while argument values are used as
   * given.
   */
  protected boolean handleTag(HTMLToken token) {
    try {
      String tag = token.getContents().toLowerCase();
      if (tag.equals("title")) {
        Accumulate();
        return true;
      } else if (tag.equals("/title")) {
        title = StopAccumulating();
        return true;
      } else if (tag.equals("base")) {
        String argument;
        if ((argument = token.getArgument("href")) != null)
          baseUrl = argument;
        return true;
      } else if (tag.equals("/base")) {
        return true;
      } else if (tag.charAt(0) == 'h' && tag.length() > 1 && tag.charAt(1) >= '1' && tag.charAt(1) <= '6') {
        Accumulate();
        return true;
      } else if (tag.charAt(0) == '/' && tag.length() > 1 && tag.charAt(1) == 'h' && tag.length() > 2 && tag.charAt(2) >= '1' && tag.charAt(2) <= '6') {
        // For "/h3" the captured text is stored with the name "h3".
        headings.add(StopAccumulating(), tag.substring(1));
        return true;
      } else if (tag.equals("meta")) {
        // keywords
        String name = token.getArgument("name"), httpEquiv, metaContent;
        // http-equiv, when present, replaces name. A refresh such as content "0; URL=next.html"
        // then adds "next.html" under LINK_HTML_AUTHOR_URL.
        httpEquiv = token.getArgument("http-equiv");
        if (httpEquiv != null)
          name = httpEquiv;
        metaContent = token.getArgument("content");

        if (name != null && metaContent != null) {
          name = name.toLowerCase();
          if (name.equals("keywords")) {
            // Add keywords as a separated list
            DbUtil.addValueSeparatedToField(keywords, metaContent);
          } else if (name.equalsIgnoreCase("author")) {
            author = metaContent;
          }

          // Runs for any meta that has content, not only a refresh, and the search for "URL=" is
          // case sensitive, so "url=" is not taken.
          if (metaContent.indexOf("URL=") != -1) {
            addLink(metaContent.substring(metaContent.indexOf("URL=") + 4), LinksTypes.LINK_HTML_AUTHOR_URL);
            return true;
          }
        }
        return true;
      } else if (tag.equals("a")) {
        // hyper-link cases
        Accumulate();
        lastLink = null;
        String argument;
        // lastLink is set only when addLink accepts the href; a fragment-only href such as "#top"
        // is refused, so its anchor text is not kept.
        if ((argument = token.getArgument("href")) != null && addLink(argument, LinksTypes.LINK_HTML_A_HREF))
          lastLink = argument;
        return true;
      } else if (tag.equals("/a")) {
        // Pops the offset pushed at the matching a. In "<h1>Intro <a>more</a></h1>" the offsets
        // pushed are 0 and 6, so this returns "more" and /h1 later returns "Intro more".
        String linkedText = StopAccumulating();
        if (lastLink != null)
          hyperLinked.add(lastLink, linkedText);
        return true;
      } else if (tag.equals("form")) {
        String argument;
        if ((argument = token.getArgument("action")) != null)
          addLink(argument, LinksTypes.LINK_HTML_FORM_ACTION);
        return true;
      } else if (tag.equals("object")) {
        String firstArg;
        // classid= argument, followed by codebase= if present
        if ((firstArg = token.getArgument("classid")) != null) {
          // A classid "c1" with codebase "base/" gives "c1,base/"; without codebase the link is
          // "c1," with the trailing comma kept.
          firstArg = firstArg + ",";
          String secondArg;
          if ((secondArg = token.getArgument("codebase")) != null) {
            firstArg = firstArg + secondArg;
          }
          addLink(firstArg, LinksTypes.LINK_HTML_OBJECT_CODEBASE);
        }
        String argument;
        if ((argument = token.getArgument("data")) != null) {
          addLink(argument, LinksTypes.LINK_HTML_OBJECT_DATA);
        }
        if ((argument = token.getArgument("usemap")) != null) {
          addLink(argument, LinksTypes.LINK_HTML_OBJECT_USEMAP);
        }
        return true;
      } else if (tag.equals("applet")) {
        // code= argument, followed by codebase= if present
        String firstArg;
        if ((firstArg = token.getArgument("code")) != null) {
          // As for object: code "App.class" with codebase "lib/" gives "App.class,lib/".
          firstArg = firstArg + ",";
          String secondArg;
          if ((secondArg = token.getArgument("codebase")) != null) {
            firstArg = firstArg + secondArg;
          }
          addLink(firstArg, LinksTypes.LINK_HTML_APPLET);
        }
        return true;
      } else if (tag.equals("embed")) {
        String argument;
        if ((argument = token.getArgument("pluginspage")) != null) {
          addLink(argument, LinksTypes.LINK_HTML_EMBED_PLUGINSPAGE);
        }
        if ((argument = token.getArgument("src")) != null) {
          addLink(argument, LinksTypes.LINK_HTML_EMBED_SRC);
        }
        if ((argument = token.getArgument("code")) != null) {
          addLink(argument, LinksTypes.LINK_HTML_EMBED_CODE);
        }
        if ((argument = token.getArgument("codebase")) != null) {
          addLink(argument, LinksTypes.LINK_HTML_EMBED_CODEBASE);
        }
        if ((argument = token.getArgument("pluginurl")) != null) {
          addLink(argument, LinksTypes.LINK_HTML_EMBED_PLUGINSURL);
        }
        return true;
      } else if (tag.equals("img")) {
        String argument;
        if ((argument = token.getArgument("longdesc")) != null) {
          addLink(argument, LinksTypes.LINK_HTML_IMG_LONGDESC);
        }
        if ((argument = token.getArgument("lowsrc")) != null) {
          addLink(argument, LinksTypes.LINK_HTML_IMG_LOWSRC);
        }
        if ((argument = token.getArgument("src")) != null) {
          addLink(argument, LinksTypes.LINK_HTML_IMG_SRC);
        }
        if ((argument = token.getArgument("usemap")) != null) {
          addLink(argument, LinksTypes.LINK_HTML_IMG_USEMAP);
        }
        if ((argument = token.getArgument("dynsrc")) != null) {
          addLink(argument, LinksTypes.LINK_HTML_IMG_DYNSRC);
        }
        return true;
      } else if (tag.equals("script")) {
        String argument;
        if ((argument = token.getArgument("src")) != null) {
          addLink(argument, LinksTypes.LINK_HTML_SCRIPT_SRC);
        }
        return true;
      } else if (tag.equals("link")) {
        String argument;
        if ((argument = token.getArgument("href")) != null) {
          addLink(argument, LinksTypes.LINK_HTML_LINK_HREF);
        }
        return true;
      } else if (tag.equals("area")) {
        String argument;
        if ((argument = token.getArgument("href")) != null) {
          addLink(argument, LinksTypes.LINK_HTML_AREA_HREF);
        }
        return true;
      } else if (tag.equals("bgsound")) {
        String argument;
        if ((argument = token.getArgument("src")) != null) {
          addLink(argument, LinksTypes.LINK_HTML_BGSOUND_SRC);
        }
        return true;
      } else if (tag.equals("table")) {
        String argument;
        if ((argument = token.getArgument("background")) != null) {
          addLink(argument, LinksTypes.LINK_HTML_TABLE_BACKGROUND);
        }
        return true;
      } else if (tag.equals("td")) {
        String argument;
        if ((argument = token.getArgument("background")) != null) {
          addLink(argument, LinksTypes.LINK_HTML_TD_BACKGROUND);
        }
        return true;
      } else if (tag.equals("th")) {
        String argument;
        if ((argument = token.getArgument("background")) != null) {
          addLink(argument, LinksTypes.LINK_HTML_TH_BACKGROUND);
        }
        return true;
      } else if (tag.equals("tr")) {
        String argument;
        if ((argument = token.getArgument("background")) != null) {
          addLink(argument, LinksTypes.LINK_HTML_TR_BACKGROUND);
        }
        return true;
      } else if (tag.equals("frame")) {
        String argument;
        if ((argument = token.getArgument("longdesc")) != null) {
          addLink(argument, LinksTypes.LINK_HTML_FRAME_LONGDESC);
        }
        if ((argument = token.getArgument("src")) != null) {
          addLink(argument, LinksTypes.LINK_HTML_FRAME_SRC);
        }
        return true;
      } else if (tag.equals("iframe")) {
        String argument;
        if ((argument = token.getArgument("src")) != null) {
          addLink(argument, LinksTypes.LINK_HTML_IFRAME_SRC);
        }
        return true;
      } else if (tag.equals("input")) {
        String argument;
        // The type must equal "image" exactly, so "IMAGE" does not match, and src must also be
        // present.
        if ((argument = token.getArgument("type")) != null && argument.equals("image") && (argument = token.getArgument("src")) != null) {
          addLink(argument, LinksTypes.LINK_HTML_INPUT_IMAGE_SRC);
        }
        return true;
      } else if (tag.equals("style")) {
        // Check for CSS links START
        SetCssOn();
        Accumulate();
        lastLink = null;
        return true;
      } else if (tag.equals("/style")) {
        SetCssOff();
        String IMPORT = "@import";
        String linkedText = StopAccumulating();
        // Only the first "@import" in the style block is examined.
        int importLocation = linkedText.indexOf(IMPORT);
        if (importLocation > -1) {
          String afterImport = linkedText.substring(importLocation + IMPORT.length()).trim();

          // "afterImport" may start with the word "url" or with a
          // double quote; other string delimiters are not handled.

          String linkTarget = null;

          if (afterImport.startsWith("url")) {
            // For "@import url("a.css");" afterImport is "url("a.css");" and linkTarget becomes
            // "a.css");", which the next quote cuts down to "a.css".
            linkTarget = afterImport.substring(afterImport.indexOf('"') + 1);
          }
          else if (afterImport.startsWith("\"")) {
            linkTarget = afterImport.substring(afterImport.indexOf('"') + 1);
          }

          // linkTarget is either null (was not url() or started with ")
          // or starts directly after the string delimiter

          if ( linkTarget != null ){
            int endOfUrl = linkTarget.indexOf('"');
            // Without a closing quote nothing is added.
            if ( endOfUrl > -1 ){
              // linkTarget contained a pair of (") delimiters
              String UrlString = linkTarget.substring(0,endOfUrl).trim();
              addLink(UrlString, LinksTypes.LINK_HTML_STYLE_IMPORT_URL);
            }
          }
        }
        // Check for CSS links END

        lastLink = null;
        return true;
      } else {
        return false;
      }
    } catch (BadResourceException e) {
      // BadResourceException comes from StopAccumulating when the offset stack has not been
      // created.
      return false;
    }
  }

  public void handleDecl(HTMLToken token) {
    // Declarations and comments go only into freeText, never into a captured region.
    freeText.append(token.getContents() + " ");
  }

  public void handleCommentTag(HTMLToken token) {
    freeText.append(token.getContents() + " ");
  }

  public void handleWord(HTMLToken token) {
    // Words are appended to the captured text without separators; the spacing there comes from
    // handleSpace.
    if (isAccumulatingText())
      accumulatedText.append(token.getContents());
    freeText.append(token.getContents() + " ");
  }

  public void handleEntity(HTMLToken token) {
    // Captured text gets the getEntityString form, while freeText gets the raw token contents.
    if (isAccumulatingText())
      accumulatedText.append(token.getEntityString());
    freeText.append(token.getContents() + " ");
  }

  public void handlePunct(HTMLToken token) {
    // Punctuation is kept only inside open regions and never reaches freeText; null contents are
    // ignored.
    if (!isAccumulatingText())
      return;
    String punct = token.getContents();
    if (punct == null)
      return;
    accumulatedText.append(punct);
  }

  protected void SetCssOn() {
    isCss = true;
  }

  protected void SetCssOff() {
    isCss = false;
  }

  public void handleSpace(HTMLToken token) {
    // Spaces are appended even when no region is open. This does not disturb slicing, because
    // offsets are taken from the buffer length at push time.
    accumulatedText.append(token.getContents());
  }

  private boolean addLink(String url, int key) {
    // Refuses and returns false for a URL starting with '#'. Otherwise it drops the fragment and
    // then the query, so "page.html?x=1#top" becomes "page.html?x=1" and then "page.html". An
    // empty URL passes and is stored as "".
    if (url.length() > 0 && url.charAt(0) == '#')
      return false;
    int index;
    if ((index = url.indexOf('#')) != -1) {
      url = url.substring(0,index);
    }
    if ((index = url.indexOf('?')) != -1) {
      url = url.substring(0,index);
    }
    Integer keyObj = new Integer(key);
    // A repeated (key, URL) pair is not added again, but the method still returns true.
    if (!frefs.contains(keyObj, url))
      frefs.add(keyObj, url);
    return true;
  }

  public void fillAnalyzedResourceCollection(AnalyzedResourceCollection arc, int fileSize, Analyzer analyzer, String URI, Integer physicalID, Short url_space, ResourceDescriptor resourceDesc, AnalysisContext context) throws BadResourceException {
    HTMLAnalyzedResourceDO htmlAr = new HTMLAnalyzedResourceDO(analyzer, URI, physicalID, context);
    // urlSpace must be stored before fillHTMLAnalyzedResource reads it. A url_space of 0 is
    // replaced by the negated id of the crawl root found in the context under "Crawl Root Object",
    // so id 7 gives -7.
    urlSpace = url_space;
    if (urlSpace.intValue() == 0) {
      urlSpace = new Short((short)-((CrawlRootResourceDO)context.getContext("Crawl Root Object")).getId());
    }
    fillHTMLAnalyzedResource(htmlAr);

    htmlAr.fileSize = fileSize;
    String internalPath = Util.getInternalPath(URI, "war");
    // The mapping functor receives url_space as passed in, so a 0 stays 0 there even though the
    // resource's URLSpace holds the substituted value.
    htmlAr.addPostStoringFunctor(new UrlMappingFunctor(url_space, resourceDesc.getUniqueID(), htmlAr, context, internalPath));
    arc.addAnalyzedResource(htmlAr);
  }

  protected void fillAnalyzedResource(HTMLAnalyzedResourceDO ar) {
    ar.title = title;
    ar.author = author;
    ar.keyWords.append(keywords.toString());
    ar.headings.addAll(headings);
    ar.baseUrl = baseUrl;
    ar.hyperLinksAnchorText.addAll(hyperLinked);
    ar.frefs.addAll(frefs);

    // freeText is built from the title, author, keywords, the string form of headings and the
    // anchor texts joined by single spaces, with a space after each part except the last.
    ar.freeText.append(title + " ");
    ar.freeText.append(author + " ");
    ar.freeText.append(keywords.toString() + " ");
    ar.freeText.append(headings.toString() + " ");
    ar.freeText.append(Util.getListAsString(hyperLinked.getSecondObjects(), ' '));
  }

  private void fillHTMLAnalyzedResource(HTMLAnalyzedResourceDO ar) throws BadResourceException {
    fillAnalyzedResource(ar);
    // Runs after fillAnalyzedResource and uses the urlSpace field set by
    // fillAnalyzedResourceCollection.
    ar.URLSpace = urlSpace;
  }

  private boolean isAccumulatingText() {
    // True only while at least one title, heading, anchor or style region is open.
    if (accumulateText == null || accumulateText.isEmpty())
      return false;
    return true;
  }

  private void Accumulate() {
    accumulateText.push(new Integer(accumulatedText.length()));
  }

  private String StopAccumulating() throws BadResourceException {
    if (accumulateText == null)
      throw new BadResourceException();
    // A closing tag without a matching opening tag finds the stack empty and gets the whole
    // buffer, so a stray /title takes every captured character so far as the title.
    if (accumulateText.isEmpty())
      return accumulatedText.toString();
    int end = accumulatedText.length();
    int begin = ((Integer)(accumulateText.pop())).intValue();
    return accumulatedText.substring(begin,end);
  }
}
