<script type="text/javascript" src="/factory/clientjavascript/worklight/device_standin.js"></script>
