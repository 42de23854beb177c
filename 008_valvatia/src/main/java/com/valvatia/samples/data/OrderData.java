package com.valvatia.samples.data;

import com.valvatia.util.IXml;
import com.valvatia.util.StringUtil;
import com.valvatia.util.XmlUtil;
import com.valvatia.webapp.WebAppAccess;

import java.text.DateFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Orders live as Row elements under the "orders" variable, and the "lastOrderId" variable counts
 * IDs.
 */
public class OrderData {

    private static final String ROW_TAG = "Row"; // NON-NLS-1$

    private static final String ORDER_ID = "ORDER_ID"; // NON-NLS-1$
    private static final String STATUS = "STATUS"; // NON-NLS-1$
    private static final String STATUS_IN_PROCESS = "In Process"; // NON-NLS-1$
    private static final String STATE = "STATE"; // NON-NLS-1$
    private static final String SHIPPED = "SHIPPED"; // NON-NLS-1$
    private static final String BILLING = "BILLING"; // NON-NLS-1$
    private static final String AMOUNT = "AMOUNT"; // NON-NLS-1$
    private static final String DATE_SHIPPED = "DATE_SHIPPED"; // NON-NLS-1$
    private static final String DATE_ORDERED = "DATE_ORDERED"; // NON-NLS-1$
    private static final String PO = "PO"; // NON-NLS-1$

    public OrderData() {
    }

    /** Gets the XML of all Orders */
    public IXml getOrders(WebAppAccess webAppAccess) {
        return webAppAccess.getVariables().getXml("orders"); // NON-NLS-1$
    }

    /** Returns the order whose orderID matches the orderID on the given order */
    public IXml getOrder(WebAppAccess webAppAccess, IXml order) {
        IXml existingOrder = null;
        // The result stays null when the order is null, has no ORDER_ID, or no orders variable
        // exists.
        if(order != null) {
            String orderID = order.getText(ORDER_ID);
            IXml orders = getOrders(webAppAccess);
            if(orderID != null && orders != null) {
                // The ID is placed in the search text as is, so it must equal the stored ORDER_ID
                // text exactly, e.g. "000042".
                String search = "Row/[ORDER_ID=" + orderID + "]/.."; // NON-NLS-1$  
                existingOrder = orders.findElement(search);
            }
        }
        return existingOrder;
    }

    /** Adds a new order filled from the data, if the data has a name */
    public IXml addOrder(WebAppAccess webAppAccess, IXml data) {
        IXml order = null;
        // Without a non-empty Name nothing is added and null is returned.
        if (data != null && !StringUtil.isEmpty(data.getText("Name"))) //$NON-NLS-1$

        {
            // The new row is appended before updateOrder runs, because updateOrder only writes
            // into a row it can find by ORDER_ID.
            order = createOrder(webAppAccess);
            IXml orders = getOrders(webAppAccess);
            orders.addChildElement(order);

            // Copying the generated ID into the data is what lets updateOrder match the row just
            // added.
            data.setText(ORDER_ID, order.getText(ORDER_ID));
            // An empty amount becomes "0.0" before it is copied onto the row.
            if (StringUtil.isEmpty(data.getText(AMOUNT))) {
                data.setText(AMOUNT, "0.0"); // NON-NLS-1$
            }
            // Any photo in the incoming data is replaced by the default image.
            data.setText("Photo", "/samples/rich_web_ui/images/faces/photo-none.jpg"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
            updateOrder(webAppAccess, data);
        }
        return order;
    }


    /** Creates a doc with all the fields an order needs with default values */
    public IXml createOrder(WebAppAccess webAppAccess) {
        // The children added here are the only fields updateOrder later copies, so a field left
        // out here is never stored.
        IXml order = XmlUtil.create(ROW_TAG);
        String orderId = getNextOrderID(webAppAccess);
        order.addChildWithText(ORDER_ID, orderId);
        String dateStr = todaysDateFormatted();
        order.addChildWithText(DATE_ORDERED, dateStr);
        order.addChildWithText(STATUS, STATUS_IN_PROCESS);
        order.addChildWithText(DATE_SHIPPED, ""); // NON-NLS //$NON-NLS-1$
        order.addChildWithText("EMPID", ""); // NON-NLS-1$ //$NON-NLS-1$
        order.addChildWithText("Title", ""); // NON-NLS-1$ //$NON-NLS-1$
        order.addChildWithText("QUANTITY", ""); // NON-NLS-1$ //$NON-NLS-1$
        order.addChildWithText("ZIP", ""); // NON-NLS-1$ //$NON-NLS-1$
        order.addChildWithText(AMOUNT, ""); // NON-NLS-1$ //$NON-NLS-1$
        order.addChildWithText(BILLING, PO);
        order.addChildWithText(SHIPPED, "false"); // NON-NLS-1$
        order.addChildWithText(STATE, ""); // NON-NLS-1$
        order.addChildWithText("Name", ""); // NON-NLS-1$ //$NON-NLS-1$
        order.addChildWithText("EMail", ""); // NON-NLS-1$ //$NON-NLS-1$
        order.addChildWithText("DESCRIPTION", ""); // NON-NLS-1$ //$NON-NLS-1$
        order.addChildWithText("Photo", "/samples/rich_web_ui/images/faces/photo-none.jpg"); //$NON-NLS-1$  //$NON-NLS-2$ //$NON-NLS-3$

        return order;
    }

    /** Returns the current date formatted as yyyy-MM-dd */
    private String todaysDateFormatted() {
        Date date = new Date();
        // A new SimpleDateFormat is made per call, since instances are not thread-safe; the
        // default time zone decides the date.
        DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd"); // NON-NLS
        return dateFormat.format(date);
    }

    /** Returns a Rowset of order doc fragments that match the specified search fields */
    public IXml searchOrders(WebAppAccess webAppAccess, IXml order) {
        // A null order returns the stored orders element itself.
        IXml results = getOrders(webAppAccess);
        if (order != null) {
            IXml orders = results;
            results = XmlUtil.create("RowSet"); //$NON-NLS-1$
            // Empty fields become null and act as wildcards; the rest must match as exact strings,
            // so "0.0" does not match "0". Only these eight fields filter.
            String orderId = emptyIsNull(order.getText(ORDER_ID));
            String dateOrdered = emptyIsNull(order.getText(DATE_ORDERED));
            String status = emptyIsNull(order.getText(STATUS));
            String dateShipped = emptyIsNull(order.getText(DATE_SHIPPED));
            String amount = emptyIsNull(order.getText(AMOUNT));
            String billing = emptyIsNull(order.getText(BILLING));
            String shipped = emptyIsNull(order.getText(SHIPPED));
            String state = emptyIsNull(order.getText(STATE));


            for (IXml node = orders.getFirstChildElement();
                 node != null; node = node.getNextSiblingElement()) {
                if ((orderId == null || orderId.equals(node.getText(ORDER_ID))) &&
                    (dateOrdered == null || dateOrdered.equals(node.getText(DATE_ORDERED))) &&
                    (status == null || status.equals(node.getText(STATUS))) &&
                    (dateShipped == null || dateShipped.equals(node.getText(DATE_SHIPPED))) &&
                    (amount == null || amount.equals(node.getText(AMOUNT))) &&
                    (billing == null || billing.equals(node.getText(BILLING))) &&
                    (shipped == null || shipped.equals(node.getText(SHIPPED))) &&
                    (state == null || state.equals(node.getText(STATE)))) {
                    results.addChildElement(node.cloneElement());
                }
            }
        }
        return results;
    }

    /** Take an empty string "" and return null; restriction on search */
    private String emptyIsNull(String text) {
        // null passes through unchanged.
        if ("".equals(text)) {
            text = null;
        }
        return text;
    }

    /** increments the counter to determine what the next order ID number will be */
    private String getNextOrderID(WebAppAccess webAppAccess) {
        // The counter is stored before formatting, so every call uses up an ID even if the row is
        // never added.
        int orderNum = webAppAccess.getVariables().getInt("lastOrderId"); // NON-NLS
        orderNum++;
        webAppAccess.getVariables().setInt("lastOrderId", orderNum); // NON-NLS

        // For example a counter of 41 yields 42 and "000042"; with grouping off, 1234567 stays
        // "1234567" rather than "1,234,567".
        NumberFormat nf = NumberFormat.getNumberInstance();
        nf.setMinimumIntegerDigits(6);
        nf.setGroupingUsed(false);
        nf.format(orderNum);
        String orderId = nf.format(orderNum);

        return orderId;
    }


    /** Updates the Order to match the new order's data */
    public void updateOrder(WebAppAccess webAppAccess, IXml order) {
        IXml existingOrder = getOrder(webAppAccess, order);
        if (existingOrder != null) {
            for (IXml child = existingOrder.getFirstChildElement();
                 child != null; child = child.getNextSiblingElement()) {
                // Only fields already on the stored row and present in the given order are
                // written; extra fields in the given order are ignored.
                String text = order.getText(child.getName());
                if (text != null) {
                    child.setText(text);
                }
            }
        }
    }

        /** Deletes the specified order from the Orders XML */
        public void
        deleteOrder(WebAppAccess webAppAccess, IXml order) {
        IXml existingOrder = getOrder(webAppAccess, order);
        // Nothing happens when no matching order exists.
        if (existingOrder != null) {
            IXml parent = existingOrder.getParentElement();
            parent.removeChildElement(existingOrder);
        }
    }

    /** grabs a list of billing options */
    public IXml getBillingOptions(WebAppAccess webAppAccess) {
        return webAppAccess.getVariables().getXml("billingOptions");
    }

}
