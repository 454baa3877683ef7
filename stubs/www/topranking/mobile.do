<!-- Stand-in for the platform server's ranking page; no player is ranked here. -->
<html><body><h1>Ranking</h1></body></html>
