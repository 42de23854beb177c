/*
 * Camera builder: the object the generated page makes for each camera,
 * new wef_camera_support<version>(params, options, strings): params holds the ids of the layout's
 * elements (TakePictureButtonId, ThumbnailId, ThumbnailPlaceholderId, PictureCapturedMessageSectionId)
 * and UsePhotoLibrary, options the device camera's options, strings the camera's messages.
 * takePicture() takes a picture with the device's camera (navigator.camera) and shows it in the thumbnail.
 */
function wef_camera_support85201404141110(params, options, strings) {
	this.params = params;
	this.options = options || {};
	this.strings = strings || {};
	this.usePhotoLibrary = (params.UsePhotoLibrary == "true");
}

wef_camera_support85201404141110.prototype.setUsePhotoLibrary = function(checked) {
	this.usePhotoLibrary = checked;
};

wef_camera_support85201404141110.prototype.takePicture = function() {
	if (!navigator.camera) {
		alert(this.strings.error_no_camera);
		return;
	}
	var options = {};
	for (var name in this.options)
		options[name] = isNaN(this.options[name]) ? this.options[name] : Number(this.options[name]);
	options.sourceType = this.usePhotoLibrary ? Camera.PictureSourceType.PHOTOLIBRARY : Camera.PictureSourceType.CAMERA;
	options.destinationType = Camera.DestinationType.FILE_URI;
	var self = this;
	navigator.camera.getPicture(function(imageUri) { self.showPicture(imageUri); },
		function(message) { if (message) alert(message); }, options);
};

/* Shows the picture taken in the thumbnail, and the picture captured message. */
wef_camera_support85201404141110.prototype.showPicture = function(imageUri) {
	var thumbnail = document.getElementById(this.params.ThumbnailId);
	thumbnail.src = imageUri;
	thumbnail.style.display = "";
	document.getElementById(this.params.ThumbnailPlaceholderId).style.display = "none";
	document.getElementById(this.params.PictureCapturedMessageSectionId).style.display = "";
};
