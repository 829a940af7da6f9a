#!/bin/sh
# Checks a CVS module out for the CVS crawler (crawler/cvss/CVSSCrawler):
#   doCVSCommand.sh <output folder> <repository> [-r <revision>] <module>
out="$1"; repo="$2"; shift 2
cd "$out" && exec cvs -q -d "$repo" checkout "$@"
