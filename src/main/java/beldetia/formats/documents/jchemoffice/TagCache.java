/*
 * Caches the tags read from each report slide, keyed by the slide index as a string, so later
 * bookmark lookups on the same slide don't parse its tag parts again. getShapes loads a slide's
 * tags on first use. delete only prunes the cache and leaves the slide untouched.
 */
package beldetia.formats.documents.jchemoffice;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.poi.xslf.usermodel.XMLSlideShow;

class TagCache extends HashMap<String, List<Tag>> {
    
  private static final long serialVersionUID = 1L;
  private final DocumentTemplateWriterAdapterBase<XMLSlideShow> _parent;
  
  TagCache(DocumentTemplateWriterAdapterBase<XMLSlideShow> parent) {
   
      _parent = parent;
  }

  /**
   * Returns every shape on the given slide that carries a tag named like the bookmark, in the
   * order the tags were read. Tags that have no shape attached are skipped.
   */
  List<PowerPointShape> getShapes(int sectionIndex, String bookmark) throws Exception {
        
      List<PowerPointShape> shapes = new ArrayList<>();
      List<Tag> tags = null;
      String contextId = String.valueOf(sectionIndex);

      if(containsKey(contextId)) {
          tags = get(contextId);
      }
      else {
          IPowerPointContext context = new PowerPointDocumentContext(
                _parent.getDocuments().getReportDocument().getSlides().get(sectionIndex));
          
          tags = TagHandlerUtility.readCellTagsByContext(context);
          put(contextId, tags);
      }
        
      for(Tag tag : tags) {
          if(StringUtil.equals(tag.getName(), bookmark) && tag.getShape() != null) {
              shapes.add(tag.getShape());
          }
      }

      return shapes;
  }
    
  /**
   * Does nothing for a slide that was never loaded. When the last tag is removed, the key is
   * dropped, so the next getShapes call reads that slide again from the document.
   */
  void delete(int sectionIndex, String bookmark) throws Exception {
        
      String contextId = String.valueOf(sectionIndex);
      if(!containsKey(contextId))
          return;
    
      List<Tag> tags = get(contextId);
      List<Tag> deletableTags = new ArrayList<>();

      for(Tag tag : tags) {
          if(StringUtil.equals(tag.getName(), bookmark)) {
              deletableTags.add(tag);
          }
      }
      
      for(Tag tag : deletableTags) {
          tags.remove(tag);
      }
      
      if(tags.size() == 0)
          remove(contextId);
    }
}
