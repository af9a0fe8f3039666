package com.velvoza.driver.bean
