{"tokenId":"8287c8ac-8798-40c6-93ef-c7b1c2ec6a09","userId":1003,"expiredOn":"2027-01-14T23:08:50"}
[200]
