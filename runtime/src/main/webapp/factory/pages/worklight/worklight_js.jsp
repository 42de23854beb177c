<html>
<body>
<script type="text/javascript">
// Starts the Worklight client where the hybrid container has loaded it
if (window.WL && WL.Client) { WL.Client.init({}); }
</script>
</body>
</html>
