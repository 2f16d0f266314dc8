package com.jaltatia.sce.runtime;

import java.util.ArrayList;
import java.util.Collection;

/**
 * Encapsulates the state of a Link element.
 */
public class Link extends InputCommon implements IGenerator, IPostGenerator
{
  /** Dtmf key */
  private String dtmf;
  /** event name */
  private String event;
  /** next element to jump to */
  private String next;
  /** boolean that indicates if the link is enabled or not */
  private boolean enabled;
  /** flag to mark if the DTMF is a const or variable */
  private boolean dtmfIsConst;
  /** List of capture expressions */
  private Collection<CaptureExpression> expressionList;
  /** Creates a new instance of a Link with a constant DTMF.
   * @param next - where to jump to if the link is caught.
   * @param dtmf - key to match
   */
  public Link(String name, String next,String event, String dtmf, Collection grammarInfos, boolean enabled, Collection<CaptureExpression> expressionList)
  {
    // This constructor always marks the DTMF as a constant.
    this(name, next, event, dtmf, true, grammarInfos, enabled, expressionList);
  }

  public Link(String name, String next,String event, String dtmf, boolean dtmfIsConst, Collection grammarInfos, boolean enabled, Collection<CaptureExpression> expressionList)
  {
    super(name, grammarInfos, null);
    this.next = next;
    this.event = event;
    this.dtmf = dtmf;
    this.dtmfIsConst = dtmfIsConst;
    this.enabled = enabled;
    this.expressionList = expressionList;
  }

  @Override
  public void generate(IOutputGenerator generator)
  {
    // A disabled link emits nothing and is not added to the post-generation list.
    if (enabled == false)
    {
      return;
    }
    
    // The generated name is stored on the object, so later calls reuse it. A null name would throw
    // here.
    if(name.length() == 0) {
      // use default name, since the user has not specified
      name = "Link-" + System.currentTimeMillis();
    }
    
    // The link registers itself for the post-generation pass, which calls postGenerate after the
    // main pass.
    ArrayList<IPostGenerator> postItems = AppDocument.getPostGen(generator.getMySession());
    postItems.add(this);

    // Grammars must be loaded before linkBegin because genGrammars emits them between linkBegin
    // and linkEnd.
    loadGrammars(generator.getMySession());

    // do a pre generate
    generator.linkBegin(this);
    
    genGrammars(generator);

    // do a post generate
    generator.linkEnd(this);
  }

  @Override
  public void postGenerate(IOutputGenerator generator)
  {
    // If the link is disabled between the two passes, this returns early and cleanup() is never
    // called.
    if (enabled == false)
    {
      return;
    }

    // do a pre generate
    generator.linkPostBegin(this);
    // do a post generate
    generator.linkPostEnd(this);
    
    // clean up the items so that the output generation works correctly
    cleanup();
  }

  /**
   * Returns the DTMF String to which the node must transition.
   * @return the DTMF String.
   */
  public String getDtmf()
  {
    return dtmf;
  }

  /**
   * Gets the flag to know if the dtmf is constant or variable
   */
  public boolean isDtmfConstant()
  {
    return dtmfIsConst;
  }
  /**
   * Returns the state of the link (enabled/disabled)
   * @return the state of the link.
   */
  public boolean isEnabled()
  {
    return enabled;
  }

  /**
   * Returns the Event to which the node must transition.
   * @return the Event.
   */
  public String getEvent()
  {
    return event;
  }
  /**
   * Returns the Next Node to which the Link points to.
   * @return the Next Node to which the Link points to.
   */
  public String getNext()
  {
    return next;
  }

  /**
   * Sets the enabled flag for a Link
   * @param enabled boolean flag
   */
  public void setEnabled(boolean enabled)
  {
    this.enabled = enabled;
  }

  /**
   * Sets the dtmf for a Link
   * @param dtmf - String dtmf
   */
  public void setDtmf(String dtmf)
  {
    // The single-argument setter always marks the DTMF as a constant.
    setDtmf(dtmf, true);
  }

  /**
   * Sets the dtmf for a Link
   * @param dtmf - String dtmf
   * @param isConstant - flag to mark if the dtmf is a const or variable
   */
  public void setDtmf(String dtmf, boolean isConstant)
  {
    this.dtmf = dtmf;
    dtmfIsConst = isConstant;
  }

  /**
   * Sets the event for a Link
   * @param event - String event
   */
  public void setEvent(String event)
  {
    this.event = event;
  }
  
  /**
   * Sets the next for a Link
   * @param next - String next
   */
  public void setNext(String next)
  {
    this.next = next;
  }

  public Collection<CaptureExpression> getExpressionList()
  {
    return expressionList;
  }

  public void setExpressionList(Collection<CaptureExpression> expressionList)
  {
    this.expressionList = expressionList;
  }
}
