/*
 * Runnable that, when run, passes its stored list to the owning DualSimStatCollector's
 * sendRecords, so a send can be handed to a thread or scheduler.
 */
package dualsim.internal;

import java.util.ArrayList;

import sdk.SdkMark;

@SdkMark(code = 58)
final class ReportTask implements Runnable
{
  final DualSimStatCollector owner;
  final ArrayList records;

  ReportTask(DualSimStatCollector owner, ArrayList records)
  {
    this.owner = owner;
    this.records = records;
  }

  @Override
  public final void run()
  {
    this.owner.sendRecords(this.records);
  }
}
