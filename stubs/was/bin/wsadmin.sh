#!/bin/sh
# Stands in for the application server 5 scripting client "wsadmin", for the call of
# bin/createWas5XmlConfig.sh (WAS5 crawler). It runs no script: the cell configuration is the file
# config/cell.xml of this stand-in server folder, written where generateXMLConfig.jacl writes it
# (its first argument), followed by the line that script prints.
#   wsadmin.sh -conntype SOAP -host <host> -port <port> -user <user> -password <password> -f <script> <output file> [...]
while [ $# -gt 0 ] && [ "$1" != -f ]; do shift; done
[ $# -ge 3 ] || { echo "wsadmin: -f <script> <output file> expected" >&2; exit 1; }
cp "$(dirname "$0")/../config/cell.xml" "$3" || exit 1
echo "--** Successfully passed & Created the XML Config file output from the WAS **--"
