#!/bin/sh
# Stands in for the application server 4 AE configuration export tool "XMLConfig", for the call of
# bin/createWas4XmlConfig.sh (WAS4AE crawler). The administrative repository is the file
# config/cell.xml of this stand-in server folder; -export copies it.
#   XMLConfig.sh -export <output file> -adminNodeName <node> -nameServiceHost <host> -nameServicePort <port>
[ "$1" = -export ] || { echo "XMLConfig: only -export is supplied" >&2; exit 1; }
cp "$(dirname "$0")/../config/cell.xml" "$2"
