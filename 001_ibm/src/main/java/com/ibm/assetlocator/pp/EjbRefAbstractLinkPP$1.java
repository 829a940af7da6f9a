package com.ibm.assetlocator.pp;
