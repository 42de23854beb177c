/* Calendar Picker: one of the calendar scripts its pages load; the picker itself is CalendarPicker.js. */
