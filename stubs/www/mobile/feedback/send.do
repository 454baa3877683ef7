<!-- Stand-in for the platform server's feedback form; the help link goes back to the app's settings. -->
<html><body><h1>Feedback</h1><form><textarea name="message"></textarea><input type="submit"></form>
<a href="jogatinahelp://options">Help</a></body></html>
