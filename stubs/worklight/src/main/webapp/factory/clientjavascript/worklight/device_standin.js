/*
 * Stand-in for the mobile device's camera API (navigator.camera and its Camera constants), which a
 * hybrid app's native shell provides on the device. Off the device it lets the camera builder's page
 * run: getPicture asks the browser for an image file and hands its URL to the success callback.
 */
var Camera = Camera || {
	DestinationType: { DATA_URL: 0, FILE_URI: 1 },
	PictureSourceType: { PHOTOLIBRARY: 0, CAMERA: 1, SAVEDPHOTOALBUM: 2 },
	EncodingType: { JPEG: 0, PNG: 1 }
};

if (!navigator.camera) {
	navigator.camera = {
		getPicture: function(onSuccess, onFail, options) {
			var input = document.createElement("input");
			input.type = "file";
			input.accept = "image/*";
			input.onchange = function() {
				if (input.files.length > 0)
					onSuccess(URL.createObjectURL(input.files[0]));
				else
					onFail("No picture was taken.");
			};
			input.click();
		}
	};
}
