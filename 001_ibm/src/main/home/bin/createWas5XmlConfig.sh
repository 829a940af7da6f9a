#!/bin/sh
# Writes the application server 5 cell configuration for the WAS5 crawler with wsadmin:
#   createWas5XmlConfig.sh <WAS bin folder/> <script> <host> <port> <user> <password> <output file> [<debug file> [<debug level>]]
bin="$1"; script="$2"; host="$3"; port="$4"; user="$5"; pw="$6"; shift 6
exec "${bin}wsadmin.sh" -conntype SOAP -host "$host" -port "$port" -user "$user" -password "$pw" -f "$script" "$@"
