/*
 * Opens a page in a dialog window. The dialog hands its result back by calling
 * window.opener.modalDialogCallback(result), which passes it to the callback given here.
 */
var modalDialogCallback;

function openModalDialog(url, callback) {
	modalDialogCallback = function(result) {
		modalDialogCallback = null;
		callback(result);
	};
	var dialog = window.open(url, "modalDialog", "width=600,height=500,resizable=yes,scrollbars=yes");
	if (dialog)
		dialog.focus();
	return dialog;
}
