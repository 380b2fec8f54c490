package com.bridabex.whiteglove.ui.adapters;

import com.bridabex.whiteglove.logic.DateLookup;
import com.bridabex.whiteglove.logic.Inspection;
import com.bridabex.whiteglove.logic.InspectionCalendar;

import java.util.List;

/**
 * Extends c.e.b.f and implements c.e.a.b_2; the value passed to super is kept as given.
 */
final class UnassignedEventFilter extends c.e.b.f implements c.e.a.b_2 {
   final List excluded;

   UnassignedEventFilter(List excluded) {
      super(1);
      this.excluded = excluded;
   }

   // Accepts inspection events with no store (-1) that are not in the excluded list.
   @Override
   public Object invoke(Object event) {
      DateLookup calendarEvent = (DateLookup) event;
      // Runs before the type check, so the argument is handed on even when it is not an inspection
      // event.
      c.e.b.e_2.b(calendarEvent, "calendarEvent");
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
