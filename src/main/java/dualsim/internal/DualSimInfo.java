/*
 * Holds one adaptation solution as loaded for a data key: adapter id, model id, solution and rule
 * ids, and named parameters that each pair a numeric id with a string value. Only modelId can
 * change after construction.
 */
package dualsim.internal;

import java.util.Map;

import sdk.PlainHelloAlt;
import sdk.SdkMark;

/**
 * 双卡信息类
 */
@SdkMark(code = 58)
public final class DualSimInfo
{
  public final int aid;
  public int modelId;
  public final int solutionId;
  public final int ruleId;
  /**
   * Keyed by parameter name, and may be null; DualSimDataManager checks for null before iterating
   * its key set.
   */
  public final Map<String, ParamItem> params;

  static
  {
    PlainHelloAlt.printHello();
  }

  public DualSimInfo(int aid, int modelId, int solutionId, int ruleId, Map<String, ParamItem> params)
  {
    this.aid = aid;
    this.modelId = modelId;
    this.solutionId = solutionId;
    this.ruleId = ruleId;
    this.params = params;
  }

  @SdkMark(code = 58)
  public static final class ParamItem
  {
    public final int paramId;
    public final String paramValue;

    public ParamItem(int paramId, String paramValue)
    {
      this.paramId = paramId;
      this.paramValue = paramValue;
    }
  }
}
