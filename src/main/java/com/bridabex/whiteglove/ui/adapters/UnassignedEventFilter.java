package com.bridabex.whiteglove.ui.adapters;

import com.bridabex.whiteglove.logic.DateLookup;
import com.bridabex.whiteglove.logic.Inspection;
import com.bridabex.whiteglove.logic.InspectionCalendar;

import java.util.List;

/**
 * Extends kotlin.jvm.internal.Lambda and implements kotlin.jvm.functions.Function1; the value passed to super is kept as given.
 */
final class UnassignedEventFilter extends kotlin.jvm.internal.Lambda<Boolean> implements kotlin.jvm.functions.Function1<Object, Boolean> {
   final List excluded;

   UnassignedEventFilter(List excluded) {
      super(1);
      this.excluded = excluded;
   }

   // Accepts inspection events with no store (-1) that are not in the excluded list.
   @Override
   public Boolean invoke(Object event) {
      DateLookup calendarEvent = (DateLookup) event;
      // Runs before the type check, so the argument is handed on even when it is not an inspection
      // event.
      kotlin.jvm.internal.Intrinsics.checkParameterIsNotNull(calendarEvent, "calendarEvent");
      InspectionCalendar inspectionEvent;
      if (!(calendarEvent instanceof InspectionCalendar)) {
         inspectionEvent = null;
      } else {
         inspectionEvent = (InspectionCalendar) calendarEvent;
      }

      Inspection inspection;
      boolean unassigned;
      // An event is kept only when it is an InspectionCalendar, its inspection is set, its storeId
      // is -1 and the excluded list does not contain it; any other input gives false.
      if (inspectionEvent != null && (inspection = inspectionEvent.inspection) != null && inspection.storeId == -1 && !this.excluded.contains(calendarEvent)) {
         unassigned = true;
      } else {
         unassigned = false;
      }

      // The boolean is autoboxed because invoke returns Object.
      return unassigned;
   }
}
