#!/bin/sh
# Exports the application server 4 AE administrative configuration for the WAS4AE crawler:
#   createWas4XmlConfig.sh <WAS bin folder/> <output file> <admin node> <name service node> <name service port>
exec "$1XMLConfig.sh" -export "$2" -adminNodeName "$3" -nameServiceHost "$4" -nameServicePort "$5"
