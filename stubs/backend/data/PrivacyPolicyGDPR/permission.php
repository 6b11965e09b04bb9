<!DOCTYPE html>
<html>
<head>
<meta charset="utf-8">
<meta name="viewport" content="width=device-width, initial-scale=1">
<title>Privacy</title>
</head>
<body style="font-family: sans-serif; background: #1e2a3a; color: #ffffff; text-align: center; padding: 16px;">
<h2>Your privacy (from the server)</h2>
<p>The game uses data from this device to run, to count how it is played and to choose its ads.
Read the <a href="#" style="color: #90caf9;" onclick="Android.openInBrowser('https://www.studio.example/privacy'); return false;">privacy policy</a>.</p>
<p>Do you agree?</p>
<button style="background: #2e7d32; color: #ffffff; font-size: 18px; padding: 10px 24px; border: 0;" onclick="Android.getConsentFromWebView(true)">ACCEPT</button>
<button style="background: #616161; color: #ffffff; font-size: 18px; padding: 10px 24px; border: 0;" onclick="Android.getConsentFromWebView(false)">DECLINE</button>
</body>
</html>
